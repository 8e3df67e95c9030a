/*
 * Builds web page addresses from a base URL kept in the default preferences, maps a service number
 * to its car picture, and maps the layout direction to a gravity.
 */
package com.evberex.evberex.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.evberex.evberex.R;

public class Utils {
    public static String getPrivacyUrl(Context context) {
        // If no base URL is stored, string concatenation turns the null into the text "null",
        // giving "null/policy"; each of the other URL getters behaves the same way.
        return new SharedPreferencesHelper(context).getString(Constants.WEB_VIEW_BASE_URL, null) + "/policy";
    }

    public static String getClubUrl(Context context) {
        return new SharedPreferencesHelper(context).getString(Constants.WEB_VIEW_BASE_URL, null) + "/evberex_club";
    }

    public static String getNasrNewsUrl(Context context) {
        return new SharedPreferencesHelper(context).getString(Constants.WEB_VIEW_BASE_URL, null) + "/nasrnews";
    }

    public static String getHelpUrl(Context context) {
        return new SharedPreferencesHelper(context).getString(Constants.WEB_VIEW_BASE_URL, null) + "/help";
    }

    public static String getRegisterUrl(Context context) {
        return new SharedPreferencesHelper(context).getString(Constants.WEB_VIEW_BASE_URL, null) + "/RegisterDriver";
    }

	public static int getServicePicture(int serviceNo) {
        int pictureId = R.mipmap.car_type_1;

		// Numbers 1 to 6 each pick their own picture. Any other value, including 0 or a negative
		// number, keeps the car_type_1 default.
		switch (serviceNo) {
			case 1:
                pictureId = R.mipmap.car_type_1;
				break;
			case 2:
                pictureId = R.mipmap.car_type_2;
				break;
			case 3:
                pictureId = R.mipmap.car_type_3;
				break;
			case 4:
                pictureId = R.mipmap.car_type_4;
				break;
			case 5:
                pictureId = R.mipmap.car_type_5;
				break;
			case 6:
                pictureId = R.mipmap.car_type_6;
				break;
		}

        return pictureId;
	}

	public static int getLayoutDirection(Context context) {
        // Right-to-left layouts map to Gravity.RIGHT, and every other direction maps to
        // Gravity.LEFT.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ?
                Gravity.RIGHT : Gravity.LEFT;
    }
}
