package net.quadetec.tools;

import net.quadetec.api.ExternalInterface;
import net.quadetec.rabbitbox.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The example that plays Unity's part: launches the start activity, sends each line of the
 * messages file (-Dmessages=PATH) to ExternalInterface and prints each message that reaches
 * UnitySendMessage. Run it by name: mvn test -Dtest=PlayUnity -Dmessages=examples/messages.jsonl
 */
@RunWith(RobolectricTestRunner.class)
public class PlayUnity
{
    @Test
    public void play() throws IOException
    {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        int printed = 0;
        for (String message : Files.readAllLines(Paths.get(System.getProperty("messages", "examples/messages.jsonl"))))
        {
            if (message.isBlank())
                continue;
            System.out.println("Unity -> " + message);
            ExternalInterface.Instance().ExternalProcess(message);
            List<ShadowLog.LogItem> replies = ShadowLog.getLogsForTag("Unity");
            for (; printed < replies.size(); printed++)
                System.out.println("Unity <- " + replies.get(printed).msg);
        }
    }
}
