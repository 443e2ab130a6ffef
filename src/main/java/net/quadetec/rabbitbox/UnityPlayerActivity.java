package net.quadetec.rabbitbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import net.quadetec.api.ExternalInterface;

/**
 * The launcher activity: shows the Unity view and hands Android's events on to ExternalInterface.
 */
public class UnityPlayerActivity extends Activity
{
    protected UnityPlayer mUnityPlayer;

    // Kept as OnExternal_Init hands them over from Unity.
    private String m_strCommand = "";
    private String m_strPublicKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        ExternalInterface.Instance().Init(this);
    }

    public void Init(String strCommand, String strPublicKey)
    {
        m_strCommand = strCommand;
        m_strPublicKey = strPublicKey;
    }

    // Sets the count on the launcher icon's badge through the launchers' badge-count broadcast.
    public static void updateIconBadge(Context context, int count)
    {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", UnityPlayerActivity.class.getName());
        context.sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        ExternalInterface.Instance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        ExternalInterface.Instance().onDestroy();
        super.onDestroy();
    }
}
