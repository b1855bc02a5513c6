/*
 * Places settings pages in one container through a single commit path. Add and replace both tag
 * the page with tagOf and pass it to commit, which can also record that same tag as the back-stack
 * entry name.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.telvivio.smartpasslocknfc.R;

/**
 * 設定画面のページとなるFragmentの基底クラス。
 * ページは R.id.viewGroupFragment に、そのタグで配置する。
 */
public abstract class BaseFragment extends Fragment {
    /**
     * このページのタグ
     * @return タグ
     */
    public abstract String getFragmentTag();

    public static void addFragment(FragmentManager fm, Fragment fragment, boolean addToBackStack) {
        // Adding keeps any page already in the container underneath the new one, whereas replace
        // removes it.
        commit(fm.beginTransaction().add(R.id.viewGroupFragment, fragment, tagOf(fragment)), fragment, addToBackStack);
    }

    public static void replaceFragment(FragmentManager fm, Fragment fragment, boolean addToBackStack) {
        commit(fm.beginTransaction().replace(R.id.viewGroupFragment, fragment, tagOf(fragment)), fragment, addToBackStack);
    }

    /**
     * 現在のページを指定のページに切り替える。addToBackStack の場合は popBackStack で戻れる。
     */
    public static void showFragment(FragmentManager fm, Fragment fragment, boolean addToBackStack) {
        replaceFragment(fm, fragment, addToBackStack);
    }

    private static String tagOf(Fragment fragment) {
        // A fragment that is not a BaseFragment is tagged with its simple class name; for example,
        // a plain Fragment subclass MyPage gets "MyPage".
        return fragment instanceof BaseFragment ? ((BaseFragment) fragment).getFragmentTag() : fragment.getClass().getSimpleName();
    }

    private static void commit(FragmentTransaction transaction, Fragment fragment, boolean addToBackStack) {
        if (addToBackStack) {
            transaction.addToBackStack(tagOf(fragment));
        }
        // commit is asynchronous, so the page appears only when the fragment manager executes its
        // pending transactions.
        transaction.commit();
    }
}
