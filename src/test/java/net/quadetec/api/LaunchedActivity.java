package net.quadetec.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.quadetec.rabbitbox.UnityPlayerActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Launches the start activity, plays Unity's part and reads the replies that reach Unity. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedActivity
{
    protected ActivityController<UnityPlayerActivity> controller;
    protected UnityPlayerActivity activity;

    @Before
    public void launch()
    {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    /** Sends Unity's message (lenient JSON) and returns the last reply it made, or null for none. */
    protected JsonObject send(String message)
    {
        int before = replies().size();
        ExternalInterface.Instance().ExternalProcess(message);
        return replyAfter(before);
    }

    protected static List<JsonObject> replies()
    {
        List<JsonObject> replies = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            replies.add(JsonParser.parseString(item.msg.substring(item.msg.indexOf(' ') + 1)).getAsJsonObject());
        return replies;
    }

    /** The last reply that reached Unity after the first `before` ones, or null for none. */
    protected static JsonObject replyAfter(int before)
    {
        List<JsonObject> replies = replies();
        return replies.size() > before ? replies.get(replies.size() - 1) : null;
    }

    protected static List<String> logs(String tag)
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }
}
