/*
 * Shows an android.preference screen inside a support Fragment: onCreate makes the
 * PreferenceManager, addPreferencesFromResource inflates XML into its screen, and
 * onActivityCreated binds that screen to the ListView made in onCreateView. onStop and onDestroy
 * are passed on to the manager.
 */
package android.support.v4.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Stand-in for the support-library PreferenceFragment, which no registry serves: a support
// Fragment that shows an android.preference screen in a ListView (android.R.id.list). It holds
// only what the app's subclasses use (addPreferencesFromResource, findPreference,
// getPreferenceScreen) and the lifecycle calls the screen needs. The platform PreferenceManager's
// constructor and the methods used here are hidden in the SDK, so they are reached by reflection.
@SuppressWarnings("deprecation")
public class PreferenceFragment extends Fragment {

	// PreferenceManager に渡す最初のリクエストコード
	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager preferenceManager;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Constructor<PreferenceManager> constructor =
					PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
			constructor.setAccessible(true);
			preferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("PreferenceManager cannot be created", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(inflater.getContext());
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView) getView().findViewById(android.R.id.list);
		bindPreferences();
	}

	@Override
	public void onStop() {
		super.onStop();
		invoke("dispatchActivityStop", new Class<?>[0]);
	}

	@Override
	public void onDestroyView() {
		listView = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		invoke("dispatchActivityDestroy", new Class<?>[0]);
	}

	// XML のプリファレンスを現在の画面に追加する（画面がなければ作る）
	public void addPreferencesFromResource(int preferencesResId) {
		PreferenceScreen screen = (PreferenceScreen) invoke("inflateFromResource",
				new Class<?>[] { Context.class, int.class, PreferenceScreen.class },
				getActivity(), preferencesResId, getPreferenceScreen());
		// 同じ画面に追加した場合は、画面のアダプタが変更を受け取る
		if (Boolean.TRUE.equals(invoke("setPreferences", new Class<?>[] { PreferenceScreen.class }, screen))) {
			bindPreferences();
		}
	}

	public Preference findPreference(CharSequence key) {
		return preferenceManager == null ? null : preferenceManager.findPreference(key);
	}

	public PreferenceScreen getPreferenceScreen() {
		return (PreferenceScreen) invoke("getPreferenceScreen", new Class<?>[0]);
	}

	private void bindPreferences() {
		PreferenceScreen screen = getPreferenceScreen();
		if (screen != null && listView != null) {
			screen.bind(listView);
		}
	}

	// PreferenceManager の非公開メソッドを呼ぶ（onCreate 前は何もしない）
	private Object invoke(String name, Class<?>[] types, Object... args) {
		if (preferenceManager == null) {
			return null;
		}
		try {
			Method method = PreferenceManager.class.getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(preferenceManager, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException(name, cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(name, e);
		}
	}
}
