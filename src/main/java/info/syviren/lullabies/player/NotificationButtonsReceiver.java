/*
 * Turns taps on notification buttons into PlayerService commands by mapping the broadcast action
 * to a service action and starting the service with it.
 */
package info.syviren.lullabies.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationButtonsReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context,Intent intent){
        try {
            Intent serviceIntent = new Intent(context, PlayerService.class);
            // An unknown action still starts the service, with no action set. A null action
            // throws, is logged, and starts nothing.
            if (intent.getAction().equals("playButton"))
                serviceIntent.setAction("actionPlay");
            else if (intent.getAction().equals("stopButton"))
                serviceIntent.setAction("actionStop");
            else if (intent.getAction().equals("closeButton")) {
                serviceIntent.setAction("actionTerminate");
            }
            context.startService(serviceIntent);
        }
        catch(Exception e) {
            Log.e("XXX", "Exception in NotificationButtonsReceiver: " + e.getMessage());
        }
    }
}
