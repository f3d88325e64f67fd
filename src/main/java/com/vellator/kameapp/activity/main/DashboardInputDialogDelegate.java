/*
 * Data the host pushes into the dashboard: user label, image URL and badge counts.
 */
package com.vellator.kameapp.activity.main;

interface DashboardInputDialogDelegate {
    void setUserLabel(String label);
    void setUserImage(String url);
    void setNewsCount(int quantity);
    void setEventsCount(int quantity);
}
