package net.caltano.pig.conf.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.support.v4.a.ac;
import android.text.TextUtils;

import com.wetimetech.pig.R;

import net.caltano.d.b;
import net.caltano.d.c;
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

	private void notify(Context context, ac.d builder) {
		builder.a(R.mipmap.ic_launcher);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(mId, builder.a());
	}

	private void push(final Context context, Intent intent) {
		final ac.d builder = new ac.d(context);
		builder.a((CharSequence) mTitle);
		builder.b(mText);
		builder.a(true);
		builder.a("msg");
		builder.c(Notification.PRIORITY_HIGH);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		builder.a(pendingIntent);
		if (mSound) {
			builder.b(Notification.DEFAULT_ALL);
		}
		builder.b(true);
		if (!TextUtils.isEmpty(mLogo)) {
			int size = context.getResources().getDimensionPixelSize(R.dimen.push_icon);
			b.a(context, mLogo, size, new b.a() {
				@Override
				public void a(Bitmap bitmap) {
					if (bitmap != null) {
						builder.a(bitmap);
					}
					PushTask.this.notify(context, builder);
				}
			});
		} else {
			notify(context, builder);
		}
		net.caltano.c.b.a("push", "" + mId);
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
					net.caltano.c.b.b(e);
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
	public void setTitle(boolean sound) {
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
		Intent intent = c.a(mIntent);
		if (c.b(context, intent)) {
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
