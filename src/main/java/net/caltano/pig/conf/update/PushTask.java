package net.caltano.pig.conf.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import app.stat.StatReporter;
import app.util.ImageUtils;
import app.util.IntentUtils;

import com.wetimetech.pig.R;

import net.caltano.json.JsonProperty;

@Keep
public class PushTask {
	private static final String TAG = "PushTask";
	private int mId;
	private String mIntent;
	private String mLogo;
	private String mTitle;
	private String mType;
	private boolean mSound;
	private String mText;

	private void notify(Context context, NotificationCompat.Builder builder) {
		builder.setSmallIcon(R.mipmap.ic_launcher);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(mId, builder.build());
	}

	private void push(final Context context, Intent intent) {
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(mTitle);
		builder.setContentText(mText);
		builder.setAutoCancel(true);
		builder.setCategory("msg");
		builder.setPriority(Notification.PRIORITY_HIGH);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		builder.setContentIntent(pendingIntent);
		if (mSound) {
			builder.setDefaults(Notification.DEFAULT_ALL);
		}
		builder.setShowWhen(true);
		if (!TextUtils.isEmpty(mLogo)) {
			int size = context.getResources().getDimensionPixelSize(R.dimen.push_icon);
			ImageUtils.loadImage(context, mLogo, size, new ImageUtils.ImageCallback() {
				@Override
				public void onLoaded(Bitmap bitmap) {
					if (bitmap != null) {
						builder.setLargeIcon(bitmap);
					}
					PushTask.this.notify(context, builder);
				}
			});
		} else {
			notify(context, builder);
		}
		StatReporter.trackEvent("push", "" + mId);
	}

	public static void removeAllMsg(Context context, String ids) {
		if (!TextUtils.isEmpty(ids)) {
			String[] all = ids.split(",");
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			for (int i = 0; i < all.length; i++) {
				try {
					Integer id = Integer.parseInt(all[i]);
					manager.cancel(id);
				} catch (Exception e) {
					StatReporter.logException(e);
				}
			}
		}
	}

	@JsonProperty("id")
	public void setId(int id) {
		mId = id;
	}

	@JsonProperty("intent")
	public void setIntent(String intent) {
		mIntent = intent;
	}

	@JsonProperty("logo")
	public void setLogo(String logo) {
		mLogo = logo;
	}

	@JsonProperty("title")
	public void setTitle(String title) {
		mTitle = title;
	}

	@JsonProperty("sound")
	public void setSound(boolean sound) {
		mSound = sound;
	}

	@JsonProperty("text")
	public void setText(String text) {
		mText = text;
	}

	@JsonProperty("type")
	public void setType(String type) {
		mType = type;
	}

	public void execute(Context context) {
		Intent intent = IntentUtils.parseIntentUri(mIntent);
		if (IntentUtils.isIntentSafe(context, intent)) {
			push(context, intent);
		}
	}

	public String getIdStr() {
		return Integer.toString(mId);
	}

	public boolean isNews() {
		return "news".equals(mType);
	}
}
