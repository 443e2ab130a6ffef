/*
 * Stand-in for Google Play services (play-services-games): unlocks achievements for one
 * account and gives the intent that opens the host's achievements screen, listing the ids that
 * account has unlocked (extra "unlocked").
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AchievementsClient
{
    private static final Map<String, ArrayList<String>> sUnlocked = new HashMap<>();

    private final ArrayList<String> mUnlocked;

    AchievementsClient(String accountId)
    {
        if (!sUnlocked.containsKey(accountId))
            sUnlocked.put(accountId, new ArrayList<String>());
        mUnlocked = sUnlocked.get(accountId);
    }

    public void unlock(String id)
    {
        if (!mUnlocked.contains(id))
            mUnlocked.add(id);
    }

    public Task<Intent> getAchievementsIntent()
    {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").putStringArrayListExtra("unlocked", mUnlocked);
        return new Task<>(intent, null);
    }
}
