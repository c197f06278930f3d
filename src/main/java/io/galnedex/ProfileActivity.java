/*
 * Shows one stored profile's settings as tappable rows and keeps the values on screen in step with
 * the profile object. onCreate reads the "id" extra and loads the profile from the ProfileStore
 * singleton. If no profile is found, the activity finishes at once. Otherwise it inflates the
 * shared profile_field layout once per setting, keeps each row's value TextView in a public field,
 * and gives each row a listener built with this activity. bindValues copies the profile's fields
 * into those views. It runs at the end of onCreate and again on every onResume, so changes made
 * elsewhere show up when the screen returns.
 */
package io.galnedex;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.profile.AppSelectClickListener;
import app.profile.DeleteMenuListener;
import app.profile.DnsClickListener;
import app.profile.LabelEditClickListener;
import app.profile.MtuClickListener;
import app.profile.Profile;
import app.profile.ProfileStore;
import app.profile.RegionClickListener;
import app.profile.SplitTunnelClickListener;

import com.google.android.material.appbar.MaterialToolbar;

public class ProfileActivity extends AppCompatActivity {
	public Integer profileId;
	public Profile profile;
	public ProfileStore profileRepository;
	public ImageView regionFlag;
	public TextView labelValue;
	public TextView regionValue;
	public TextView filterValue;
	public TextView selectedAppsValue;
	public View selectedAppsRow;
	public TextView mtuValue;
	public TextView dnsValue;

	/**
	 * Every row reuses the same view ids from profile_field, so each lookup is made on that row's
	 * own inflated view rather than on the activity.
	 */
	@SuppressLint("CutPasteId")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Holds -1 when the intent carries no "id" extra; the store lookup then decides whether
		// the screen stays open.
		profileId = getIntent().getIntExtra("id", -1);

		profileRepository = ProfileStore.getInstance(this);
		profile = profileRepository.getProfile(profileId);

		// The activity finishes before setContentView, so none of the view fields are ever
		// assigned. Calling finish from onCreate also means onResume does not run, so bindValues
		// never sees those unset fields.
		if (profile == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_profile);

		MaterialToolbar materialToolbar = findViewById(R.id.topAppBar);
		materialToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		materialToolbar.setOnMenuItemClickListener(new DeleteMenuListener(this, materialToolbar));

		LayoutInflater inflater = getLayoutInflater();

		ViewGroup profileFieldsContainer = findViewById(R.id.profileFieldsContainer);

		// Passing the container with attachToRoot false gives the row the container's layout
		// params but leaves placement to addView. Row order on screen therefore follows the order
		// of these blocks.
		View labelFieldView = inflater.inflate(R.layout.profile_field, profileFieldsContainer, false);
		TextView titleView = labelFieldView.findViewById(R.id.prefItemViewTitle1);
		labelValue = labelFieldView.findViewById(R.id.prefItemViewTitle2);
		titleView.setText(R.string.label);
		labelFieldView.setOnClickListener(new LabelEditClickListener(this));
		profileFieldsContainer.addView(labelFieldView);

		View regionFieldView = inflater.inflate(R.layout.profile_field, profileFieldsContainer, false);
		// Only the region row looks up the icon view; the other rows keep whatever icon the layout
		// defines.
		regionFlag = regionFieldView.findViewById(R.id.prefItemViewIcon);
		titleView = regionFieldView.findViewById(R.id.prefItemViewTitle1);
		regionValue = regionFieldView.findViewById(R.id.prefItemViewTitle2);
		titleView.setText(R.string.region);
		regionFieldView.setOnClickListener(new RegionClickListener(this));
		profileFieldsContainer.addView(regionFieldView);

		View filterFieldView = inflater.inflate(R.layout.profile_field, profileFieldsContainer, false);
		titleView = filterFieldView.findViewById(R.id.prefItemViewTitle1);
		filterValue = filterFieldView.findViewById(R.id.prefItemViewTitle2);
		titleView.setText(R.string.filter);
		filterFieldView.setOnClickListener(new SplitTunnelClickListener(this));
		profileFieldsContainer.addView(filterFieldView);

		View selectedAppsFieldView = inflater.inflate(R.layout.profile_field, profileFieldsContainer, false);
		titleView = selectedAppsFieldView.findViewById(R.id.prefItemViewTitle1);
		selectedAppsValue = selectedAppsFieldView.findViewById(R.id.prefItemViewTitle2);
		// The whole row is kept, not just its value view, so bindValues can enable or fade it to
		// match the filter.
		selectedAppsRow = selectedAppsFieldView;
		titleView.setText(R.string.selected_apps);
		selectedAppsFieldView.setOnClickListener(new AppSelectClickListener(this));
		profileFieldsContainer.addView(selectedAppsFieldView);

		ViewGroup profileFieldsContainerAdvanced = findViewById(R.id.profileFieldsContainerAdvanced);

		// The DNS and MTU rows take their layout params from the first container but are added to
		// the advanced one.
		View dnsFieldView = inflater.inflate(R.layout.profile_field, profileFieldsContainer, false);
		titleView = dnsFieldView.findViewById(R.id.prefItemViewTitle1);
		dnsValue = dnsFieldView.findViewById(R.id.prefItemViewTitle2);
		titleView.setText(R.string.dns);
		dnsFieldView.setOnClickListener(new DnsClickListener(this));
		profileFieldsContainerAdvanced.addView(dnsFieldView);

		View mtuFieldView = inflater.inflate(R.layout.profile_field, profileFieldsContainer, false);
		titleView = mtuFieldView.findViewById(R.id.prefItemViewTitle1);
		mtuValue = mtuFieldView.findViewById(R.id.prefItemViewTitle2);
		titleView.setText(R.string.mtu);
		mtuFieldView.setOnClickListener(new MtuClickListener(this));
		profileFieldsContainerAdvanced.addView(mtuFieldView);

		// Fills every row once the value fields have been assigned above.
		bindValues();
	}

	@Override
	public void onResume() {
		super.onResume();

		bindValues();
	}

	public final void bindValues() {
		labelValue.setText(profile.label);
		regionValue.setText(profile.region.getRegionLabelRes());

		// The flag depends on the region enum's declaration order. Ordinal 1 gives ic_de and
		// ordinal 6 gives ic_gb; ordinal 0, and any ordinal above 6, gives ic_offline. Reordering
		// the enum changes which flag appears.
		regionFlag.setImageResource(
			switch (profile.region.ordinal()) {
				case 1:
					yield R.drawable.ic_de;
				case 2:
					yield R.drawable.ic_fi;
				case 3:
					yield R.drawable.ic_us;
				case 4:
					yield R.drawable.ic_jp;
				case 5:
					yield R.drawable.ic_ca;
				case 6:
					yield R.drawable.ic_gb;
				default:
					yield R.drawable.ic_offline;
			}
		);

		// Ordinals 0, 1 and 2 map to the all, inclusive and exclusive strings, so this also relies
		// on the filter enum's order.
		filterValue.setText(getString(switch (profile.filter.ordinal()) {
			case 0:
				yield R.string.filter_all;
			case 1:
				yield R.string.filter_inclusive;
			case 2:
				yield R.string.filter_exclusive;
			default:
				yield -1;
		}));

		// No apps uses its own string. Otherwise the count is passed both as the plural selector
		// and as the format argument, so 3 apps picks the plural form for 3 and inserts 3.
		int selectedAppCount = profile.apps.size();
		if (selectedAppCount == 0) {
			selectedAppsValue.setText(getString(R.string.no_app_selected));
		} else {
			selectedAppsValue.setText(getResources().getQuantityString(R.plurals.x_app_selected, selectedAppCount, selectedAppCount));
		}

		// The app list only matters when the filter is not ALL. A disabled row does not perform
		// clicks, so AppSelectClickListener is not reached, and an alpha of 0.2 shows it as
		// inactive.
		if (profile.filter == Profile.ProfileFilter.ALL) {
			selectedAppsRow.setEnabled(false);
			selectedAppsRow.setAlpha(0.2f);
		} else {
			selectedAppsRow.setEnabled(true);
			selectedAppsRow.setAlpha(1.0f);
		}

		mtuValue.setText(String.valueOf(profile.mtu));

		// Servers are joined with a newline only between entries. Two servers give two lines with
		// no trailing break, and an empty list gives empty text.
		StringBuilder dnsList = new StringBuilder();
		for (String dns : profile.dnsServers) {
			if (dnsList.length() > 0) dnsList.append("\n");
			dnsList.append(dns);
		}
		dnsValue.setText((dnsList.toString()));
	}
}
