package com.zenvalix.securitylib.helpers;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FunctionsHelper {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final int CONNECT_TIMEOUT_MS = 1500;

    public static String convertLongToDate(long time) {
        return convertDateToString(new Date(time));
    }

    public static String convertDateToString(Date date) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    /**
     * Android gives IPv4 addresses as an int with the first octet in the lowest byte.
     */
    public static String formmatIP(int ip) {
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xFF, (ip >> 8) & 0xFF, (ip >> 16) & 0xFF, (ip >> 24) & 0xFF);
    }

    /**
     * SHA-1 of the bytes as upper-case hex pairs joined by colons, or null if SHA-1 is missing.
     */
    public static String sha1FromByte(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0)
                    sb.append(':');
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when a TCP connection to the internet-check host and port opens within the timeout.
     */
    public static class IsConnected extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(ConstantsHelper.INTERNET_CHECK_HOST, ConstantsHelper.INTERNET_CHECK_PORT), CONNECT_TIMEOUT_MS);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
