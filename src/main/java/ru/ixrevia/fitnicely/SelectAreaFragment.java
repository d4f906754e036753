/*
 * Entry screen where the user types an area code. It shows a logo for 1.5 seconds, then reveals
 * the code field and join button. Join sends the code through the transport, and a successful
 * answer hides the keyboard, starts loading the area's filters and navigates to the area screen
 * with the Area as an argument. Tapping the version label eight times switches on test mode and
 * stores it in preferences, where TheApplication reads it back at launch. logoShown is saved with
 * the fragment state so a recreated screen skips the logo delay.
 */
package ru.ixrevia.fitnicely;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.transition.TransitionManager;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

import ru.ixrevia.fitnicely.model.Area;
import ru.ixrevia.fitnicely.model.FiltersCache;
import ru.ixrevia.fitnicely.transport.FitNicelyTransport;
import ru.ixrevia.fitnicely.transport.base.INetworkRequestListener;
import ru.ixrevia.fitnicely.transport.response.GetAreaResponse;

public class SelectAreaFragment extends Fragment {
	/**
	 * Never reset between taps, so the eighth tap on this fragment instance, however spaced,
	 * enables test mode.
	 */
	public int versionClickCounter = 0;
	/**
	 * Becomes true once the field and button are revealed.
	 */
	public boolean logoShown = false;

	public ViewGroup root;
	public View logoView;
	public Button joinButton;
	public View progressView;
	public TextInputLayout areaCodeLayout;
	public TextView versionLabel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_area, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("logoShown", logoShown);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Re-derives the button state from the current text, so an empty field leaves Join
		// disabled. It also hides any leftover spinner each time the screen starts.
		joinButton.setEnabled(areaCodeLayout.getEditText().getText().length() > 0);
		setProgressVisible(false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		root = (ViewGroup)view;
		logoView = view.findViewById(R.id.joinImageButton);
		joinButton = view.findViewById(R.id.button_join);
		areaCodeLayout = view.findViewById(R.id.areaCodeLayout);
		progressView = view.findViewById(R.id.progressContainer);
		versionLabel = view.findViewById(R.id.versionLabel);

		// The raw text is sent untrimmed. The outcome is handled by netListener.
		joinButton.setOnClickListener(view1 -> {
			String code = areaCodeLayout.getEditText().getText().toString();
			FitNicelyTransport.INSTANCE.getArea(code, netListener);
		});

		areaCodeLayout.getEditText().addTextChangedListener(textWatcher);

		fillVersionLabel();
		versionLabel.setOnClickListener(view1 -> {
			if(Settings.IS_TEST)
				return;

			// The pre-increment makes the eighth tap bring the counter to 8. After that IS_TEST is
			// true, so the early return above stops further counting.
			if(++versionClickCounter >= 8) {
				Settings.IS_TEST = true;
				Toast.makeText(getContext(), "You're a tester now", Toast.LENGTH_SHORT).show();
				fillVersionLabel();

				// Stored under "testMode" so TheApplication.onCreate restores the flag on the next
				// launch.
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("testMode", true).apply();
			}
		});

		areaCodeLayout.setVisibility(View.GONE);
		joinButton.setVisibility(View.GONE);
		logoView.setClickable(false);

		// Saved state is read only while the field is still false, so an instance that already
		// revealed the form keeps its own value.
		if(!logoShown && savedInstanceState != null)
			logoShown = savedInstanceState.getBoolean("logoShown", false);

		if(logoShown) {
			areaCodeLayout.setVisibility(View.VISIBLE);
			joinButton.setVisibility(View.VISIBLE);
			logoView.setVisibility(View.GONE);
		} else {
			// logoShown is set first inside the delayed task, so a state save after it fires skips
			// the logo. The transition animates the visibility changes that follow.
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				logoShown = true;

				TransitionManager.beginDelayedTransition(root, null);
				areaCodeLayout.setVisibility(View.VISIBLE);
				joinButton.setVisibility(View.VISIBLE);
				logoView.setVisibility(View.GONE);
			}, 1500L);
		}
	}

	public final void fillVersionLabel() {
		// Builds "1.1.13 (7)". In test mode the check below turns it into "1.1.13 (7)+t", unless
		// the text already contains "test".
		String version = String.format(Locale.US, "%s (%d)", "1.1.13", 7);

		//noinspection ConstantConditions
		if(!version.contains("test") && Settings.IS_TEST)
			version += "+t";

		versionLabel.setText(version);
	}

	public final void setProgressVisible(boolean visible) {
		progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Join is enabled only while at least one character is present, and clearing the field
			// disables it again.
			if(joinButton != null)
				joinButton.setEnabled(editable.length() > 0);
		}
	};

	/**
	 * The first lambda shows the spinner when the request starts, the second handles a
	 * GetAreaResponse and the third an error. Both of the latter hide the spinner.
	 */
	public final INetworkRequestListener<GetAreaResponse> netListener = new INetworkRequestListener.ListenerWrapper<>(
			request -> setProgressVisible(true),
			(request, response) -> {
				// An answer that arrives after the screen was rotated or left is let go.
				if(!isAdded()) return;

				// The keyboard is hidden using the edit text's window token before leaving the
				// screen.
				InputMethodManager imm = (InputMethodManager)areaCodeLayout.getEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(areaCodeLayout.getEditText().getWindowToken(), 0);

				// Filter loading for the area starts ahead of time with no callback, and
				// navigation does not wait for it.
				FiltersCache.INSTANCE.getOrLoadForAreaAsync(response.area, null);

				setProgressVisible(false);

				Area area = response.area;
				Bundle args = new Bundle();
				args.putParcelable("area", area);
				// The Area travels as a Parcelable under the key "area", which the destination
				// reads by that name.
				NavHostFragment.findNavController(SelectAreaFragment.this).navigate(R.id.action_openArea, args);
			},
			(request, error) -> {
				Toast.makeText(joinButton.getContext(), "Error getting area", Toast.LENGTH_SHORT).show();
				setProgressVisible(false);
			},
			null);
}
