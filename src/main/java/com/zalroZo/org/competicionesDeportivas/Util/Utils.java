package com.zalroZo.org.competicionesDeportivas.Util;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CalendarContract;

import com.zalroZo.org.competicionesDeportivas.Entity.Competition;

import java.util.List;

/**
 * Utilidades comunes: red, calendario, distancias y direcciones.
 */
public class Utils {

    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkStatusAvialable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Opens the calendar app's insert screen with the competition as an all-day event.
     */
    public static void addCompetitionToCalendar(Context context, Competition competition) {
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, competition.getTitulo())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, competition.getLocalidad())
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, competition.getFecha().getTime());
        context.startActivity(intent);
    }

    /**
     * Great-circle distance in kilometres between two points given in degrees (haversine).
     */
    public static float distFrom(float lat1, float lng1, float lat2, float lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /**
     * The address that the Geocoder gives for the point, as one line; empty when it gives none or
     * fails.
     */
    public static String getAddressFromLocation(double latitude, double longitude, Context context) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return "";
            }
            Address address = addresses.get(0);
            StringBuilder addressLine = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (i > 0) {
                    addressLine.append(", ");
                }
                addressLine.append(address.getAddressLine(i));
            }
            return addressLine.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
