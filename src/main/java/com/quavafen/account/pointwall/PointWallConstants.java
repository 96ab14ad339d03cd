/*
 * Shared point-wall constants: the daily check-in page path, appended to the base URL, and two
 * check-in numbers.
 */
package com.quavafen.account.pointwall;

public interface PointWallConstants {
    interface UrlConstants {
        String DAILY_CHECKIN_URL = "miles_service/pages/daily_checkin/daily_checkin.jsp";
    }

    interface CheckinConstants {
        int CHECKIN_REMIND_HOUR = 25;
        int CHECKIN_DAYS = 3;
    }
}
