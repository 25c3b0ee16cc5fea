/*
 * Sends a start report on each reportStart call and handles the answer in callback. The same
 * object is both the AQuery callback and the target that ObjectFactory fills from the JSON, so its
 * @JsonProperty methods receive the parsed update, push and file tasks and run each with the
 * application context.
 */
package net.caltano.conf.update;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Map;

import net.caltano.check.CRC;
import net.caltano.conf.AppConfig;
import net.caltano.conf.user.UserContext;
import net.caltano.json.JsonProperty;
import net.caltano.json.ObjectFactory;
import net.caltano.pig.conf.update.FileTask;
import net.caltano.pig.conf.update.PushTask;
import net.caltano.pig.conf.update.UpdateTask;

import org.json.JSONObject;

/**
 * Reports the start to the server and runs the tasks it answers with: settings ("update"),
 * notifications ("push") and files ("file"). The time of the answer is kept as the user's
 * update time.
 */
public class UpdateHandler extends AjaxCallback<JSONObject> {
    private final Context context;

    public UpdateHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public void reportStart() {
        Map<String, String> params = UserContext.getInstance(context).buildBaseParams();
        // Signing comes after every parameter is in the map, so a parameter added later would not
        // be covered.
        CRC.signRequest(context, params);
        new AQuery(context).ajax(AppConfig.UPDATE_URL, params, JSONObject.class, this);
    }

    @Override
    public void callback(String url, JSONObject json, AjaxStatus status) {
        if (json != null) {
            // The update time is written before any task runs, and only when a JSON answer
            // arrived; a failed request leaves it as it was.
            UserContext.getInstance(context).setTimeUpdate(System.currentTimeMillis());
            new ObjectFactory().populateFromJson(json, this);
        }
    }

    @JsonProperty("update")
    public void runUpdateTask(UpdateTask task) {
        task.execute(context);
    }

    @JsonProperty("push")
    public void runPushTask(PushTask task) {
        task.execute(context);
    }

    @JsonProperty("file")
    public void runFileTask(FileTask task) {
        task.execute(context);
    }
}
