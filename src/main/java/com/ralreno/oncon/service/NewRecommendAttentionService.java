package com.ralreno.oncon.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Background fetch of recommended accounts to follow; stopped at logout. */
public class NewRecommendAttentionService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
