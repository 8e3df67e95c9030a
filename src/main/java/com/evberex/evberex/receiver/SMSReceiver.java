/*
 * Collects the text of an incoming SMS broadcast from one expected sender and hands it to a
 * listener. The receiver is built with that sender's number, which setSmsNumber can change later.
 * A caller registers an SMSListener through setSmsListener. onReceive then decodes each PDU of the
 * broadcast, appends the bodies of the parts whose origin matches, and calls the listener once
 * with the joined text.
 */
package com.evberex.evberex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SMSReceiver extends BroadcastReceiver {
	private String smsNumber;
	private SMSListener smsListener;

	public SMSReceiver(String smsNumber){
		this.smsNumber = smsNumber;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		SmsMessage[] sms;
		String textReceived = "";

		if (bundle != null){
			Object[] pdus = (Object[]) bundle.get("pdus");

			if (pdus != null){
				sms = new SmsMessage[pdus.length];

				for (int index = 0; index < sms.length; index++){
					SmsMessage smsMessage;

					// From API 23 the PDU format string from the extras is passed so the message
					// decodes in its own encoding; older releases only offer the single-argument
					// form.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						String format = bundle.getString("format");
						smsMessage = SmsMessage.createFromPdu((byte[]) pdus[index], format);
					}
					else{
						smsMessage = SmsMessage.createFromPdu((byte[]) pdus[index]);
					}

					sms[index] = smsMessage;

					// Only collect parts sent from the expected number
					if (sms[index].getOriginatingAddress().equals(smsNumber))
						textReceived += sms[index].getMessageBody();
				}

				// A broadcast with no matching parts, or one arriving before a listener is set,
				// produces no callback.
				if (textReceived.length() > 0 && smsListener != null){
					smsListener.onSMSReceived(smsNumber, textReceived);
				}
			}
		}
	}

	public interface SMSListener{
		void onSMSReceived(String smsNumber, String text);
	}

	public void setSmsListener(SMSListener listener){
		smsListener = listener;
	}

	public void setSmsNumber(String smsNumber){
		this.smsNumber = smsNumber;
	}
}
