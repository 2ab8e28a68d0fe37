package com.ralreno.oncon.data;

/**
 * One app of the user's app grid: its name and logo URL.
 */
public class PersonAppData {
    public String app_name;
    public String app_logo_url;
}
