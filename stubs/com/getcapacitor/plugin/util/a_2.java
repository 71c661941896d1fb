package com.getcapacitor.plugin.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.zalleren.islamiclife.QuranMediaService;

/** Stand-in for the release build's outlined NotificationChannel calls: one framework call each. */
public class a_2 {
    /** The Makkah adhan channel. */
    public static NotificationChannel b() {
        return new NotificationChannel("adhan_makkah_channel", "আযান (মক্কা)", NotificationManager.IMPORTANCE_HIGH);
    }

    /** The Fajr adhan channel. */
    public static NotificationChannel q() {
        return new NotificationChannel("adhan_fajr_channel", "ফজরের আযান", NotificationManager.IMPORTANCE_HIGH);
    }

    /** The third adhan channel. */
    public static NotificationChannel u() {
        return new NotificationChannel("adhan_channel", "আযান", NotificationManager.IMPORTANCE_HIGH);
    }

    /** The Quran player's channel. */
    public static NotificationChannel w() {
        return new NotificationChannel(QuranMediaService.CHANNEL_ID, "কুরআন প্লেয়ার", NotificationManager.IMPORTANCE_LOW);
    }

    public static void k(NotificationChannel channel) {
        channel.setDescription("মক্কার আযানের সাথে নামাজের সময়ের নোটিফিকেশন");
    }

    public static void A(NotificationChannel channel) {
        channel.setDescription("ফজরের আযানের সাথে নোটিফিকেশন");
    }

    public static void y(NotificationChannel channel) {
        channel.setDescription("আযানের সাথে নামাজের সময়ের নোটিফিকেশন");
    }

    public static void B(NotificationChannel channel) {
        channel.setDescription("কুরআন তিলাওয়াতের প্লেয়ার নিয়ন্ত্রণ");
    }

    public static void z(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void r(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void v(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static void x(NotificationChannel channel) {
        channel.setBypassDnd(true);
    }

    public static void C(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void D(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void s(NotificationChannel channel) {
        channel.enableLights(false);
    }

    public static void t(NotificationChannel channel) {
        channel.enableVibration(false);
    }
}
