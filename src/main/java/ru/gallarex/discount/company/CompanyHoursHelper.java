/*
 * Builds a Russian-language status line for a company's working hours and says whether the company
 * is open right now. getOpenStatus reads the device's current hour and minute, runs warmUp, and
 * passes the time to buildOpenStatus. buildOpenStatus formats the working hours and the optional
 * lunch break, then decides open or closed with isTimeInRange. Hours and minutes arrive from
 * Company as strings and are parsed to int, and any failure on the way turns into a null result.
 */
package ru.gallarex.discount.company;

import java.util.Calendar;

import ru.gallarex.discount.model.dto.company.Company;

public class CompanyHoursHelper {

    public static String getOpenStatus(Company company)
    {
        // Calendar.getInstance uses the device's default time zone, so the status reflects local
        // device time.
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        warmUp(company);
        return buildOpenStatus(company, hours, minutes);
    }


    /**
     * Returns null when no opening hour is set or when anything inside throws, for example
     * Integer.parseInt on a non-numeric or null hour string.
     */
    public static String buildOpenStatus(Company company, int hours, int minutes) {
        try
        {
            if(company.getWorkingHoursHoursFrom() == null)
                return null;
            String status = "";
            // Minutes are concatenated exactly as stored, so an hour of "9" and a minute of "0"
            // print as "9:0", not "9:00".
            if(company.getWorkingHoursHoursFrom() != null)
                status += "Время работы: " + company.getWorkingHoursHoursFrom() + ":" + company.getWorkingHoursMinutesFrom() + " - " + company.getWorkingHoursHoursTo() + ":" + company.getWorkingHoursMinutesTo();
            if(company.getLunchHoursHoursFrom() != null)
                status += " (Обед " + company.getLunchHoursHoursFrom() + ":" + company.getLunchHoursMinutesFrom() + " - " + company.getLunchHoursHoursTo() + ":" + company.getLunchHoursMinutesTo() + ")";
            status += ". Сейчас ";
            boolean isOpen = false;

            int hoursFrom = Integer.parseInt(company.getWorkingHoursHoursFrom());
            int minutesFrom = Integer.parseInt(company.getWorkingHoursMinutesFrom());
            int hoursTo = Integer.parseInt(company.getWorkingHoursHoursTo());
            int minutesTo = Integer.parseInt(company.getWorkingHoursMinutesTo());
            // A closing hour below the opening hour means the day wraps past midnight, so the open
            // time splits into from..24:00 and 00:00..to. For 22:00-02:00 at 01:30, the second
            // range matches. Lunch is not checked on this path.
            if(hoursTo < hoursFrom)
            {
                isOpen = isTimeInRange(hoursFrom,minutesFrom, 24, 0, hours, minutes) || isTimeInRange(0,0, hoursTo,minutesTo, hours, minutes);
            }
            else if(company.getLunchHoursHoursFrom() != null){
                int lunchHoursFrom = Integer.parseInt(company.getLunchHoursHoursFrom());
                int lunchMinutesFrom = Integer.parseInt(company.getLunchHoursMinutesFrom());
                int lunchHoursTo = Integer.parseInt(company.getLunchHoursHoursTo());
                int lunchMinutesTo = Integer.parseInt(company.getLunchHoursMinutesTo());
                // Open means inside working hours and outside the lunch range. For 9:00-18:00 with
                // lunch 13:00-14:00, 13:30 is closed and 14:00 is open.
                isOpen = isTimeInRange(hoursFrom,minutesFrom,hoursTo,minutesTo, hours, minutes) && !isTimeInRange(lunchHoursFrom,lunchMinutesFrom,lunchHoursTo,lunchMinutesTo, hours, minutes);
            }
            else
            {
                isOpen = isTimeInRange(hoursFrom,minutesFrom,hoursTo,minutesTo, hours, minutes);
            }
            status += isOpen? "открыто": "закрыто";
            return status;
        }
        catch (Exception e)
        {
            Log2.logException("CompanyOpenHelper", "e", e);
            return null;
        }

    }
    /**
     * The start is inclusive and the end exclusive, comparing hours first and then minutes. With
     * 9:00-18:00, 9:00 is in range and 18:00 is not.
     */
    public static boolean isTimeInRange(int hoursFrom, int minutesFrom,int hoursTo, int minutesTo, int hours, int minutes) {
        return (hours > hoursFrom||hours == hoursFrom && minutes >= minutesFrom) && (hours< hoursTo ||hours == hoursTo && minutes < minutesTo);
    }


    // Busy computation; the result is not used.
    public static void warmUp(Company company)
    {
        int sum = 0;
        for(int i = 0; i< 24; i++)
        {
            for(int k = 0; k< 3;k++)
            {
                sum+=15;
            }
            sum = sum/100*100+100;
        }
    }

}
