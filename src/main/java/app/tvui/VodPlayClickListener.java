package app.tvui;

import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.VodPlayer2;

/**
 * Handles clicks on a VOD entry: either runs an {@link XmlRequestTask} for the
 * entry or opens VodPlayer2 directly.
 */
public final class VodPlayClickListener implements View.OnClickListener {
	/**
	 * With an external player the entry goes through XmlRequestTask first. Otherwise VodPlayer2
	 * starts at once, with server, season and episode all set to "0".
	 */
	public final HomeActivity activity;
	public final String code;
	public final String name;

	public VodPlayClickListener(HomeActivity activity, String code, String name) {
		this.activity = activity;
		this.code = code;
		this.name = name;
	}

	@Override
	public final void onClick(View v) {
		String contentCode = this.code;
		String name = this.name;
		HomeActivity activity = this.activity;
		// LASTPOS_ID is filled from the activity's heroLastPosId, not from this entry's code.
		String lastPosId = activity.heroLastPosId;
		if (activity.externalPlayer) {
			String[] xml = new String[]{""};
			String[] code = new String[]{""};
			String[] lastpos = new String[]{"0"};
			new XmlRequestTask(activity, contentCode, xml, lastpos, code, name)
					.execute();
		} else {
			Intent intent = new Intent(activity
					.getApplicationContext(), VodPlayer2.class);
			intent.putExtra("TYPE", "vod");
			intent.putExtra("CODE", contentCode);
			intent.putExtra("SERVER", "0");
			intent.putExtra("SEASON", "0");
			intent.putExtra("EPISODE", "0");
			intent.putExtra("LASTPOS_ID", lastPosId);
			activity.startActivity(intent);
		}
	}
}
