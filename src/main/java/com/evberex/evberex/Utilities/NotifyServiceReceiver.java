/*
 * Listens for incoming SMS broadcasts and turns each PDU into a message. When a message comes from
 * the stored service number, its body is stripped down to digits and dots. If exactly five
 * characters remain, ConfirmRegistrationActivity is started with them as the "sms_str" extra. Any
 * other message or broadcast is ignored.
 */
package com.evberex.evberex.Utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.evberex.evberex.Activites.ConfirmRegistrationActivity;

public class NotifyServiceReceiver extends BroadcastReceiver
{
    PrefrenceManager prefrenceManager;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any other action returns at once, so nothing below runs unless the broadcast is an
        // SMS-received intent.
        if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction()))
        {
            return;
        }

        prefrenceManager=new PrefrenceManager(context);

        String number;

        // Read once per broadcast; it falls back to "0" if never set, and the +98 and 98 prefixed
        // forms are compared against it below.
        number=prefrenceManager.getEvberexPhoneNumber();

        Bundle myBundle = intent.getExtras();
        SmsMessage[] messages = null;

        if (myBundle != null)
        {
            Object pdusExtra = myBundle.get("pdus");
            // A missing or non-array "pdus" extra ends processing without touching any message.
            if (!(pdusExtra instanceof Object[]))
            {
                return;
            }
            Object [] pdus = (Object[]) pdusExtra;

            messages = new SmsMessage[pdus.length];

            for (int i = 0; i < messages.length; i++)
            {
                // Non-byte entries leave messages[i] null and are skipped, so later entries are
                // still processed.
                if (!(pdus[i] instanceof byte[]))
                {
                    continue;
                }
                messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);

                if (messages[i] == null || messages[i].getOriginatingAddress() == null || messages[i].getMessageBody() == null)
                {
                    continue;
                }

                // The sender must equal the stored number exactly or with a +98 or 98 prefix; for
                // a stored 3000, senders +983000, 983000 and 3000 all match.
                if(messages[i].getOriginatingAddress().equals("+98"+number)||messages[i].getOriginatingAddress().equals("98"+number)||messages[i].getOriginatingAddress().equals(number))
                {
                    // Keeps only digits and dots, so a body like "Code: 12345" becomes "12345" and
                    // passes the length check below.
                    final String sms_str=messages[i].getMessageBody().toString().replaceAll("[^0-9.]", "");

                    // A five-digit body is the registration confirmation code
                    if(sms_str.length()==5){
                        Intent smsIntent = new Intent(context, ConfirmRegistrationActivity.class);
                        // NEW_TASK is required because a receiver's context is not an activity.
                        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        smsIntent.putExtra("sms_str", sms_str);
                        context.startActivity(smsIntent);

                    }
                }
            }
        }
    }
}
