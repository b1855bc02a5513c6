/*
 * Handles the two buttons of the default-home prompt. OK flips the registered launcher alias
 * between 1 and 2, enables and saves it, marks the dialog as confirmed and sends the user to the
 * home screen, while Cancel only closes the dialog. The stored alias id is shared state, read
 * through LauncherPrefs and written back on every OK.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.view.View;

import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;

/**
 * リスナクラス：ホーム選択表示ボタン押下.
 */
final class DefaultHomeClickListener implements View.OnClickListener
{
    /** The activity. */
    final AlertDefaultHomeDialogActivity activity;

    /**
     * Instantiates a new listener.
     * 
     * @param alertDefaultHomeDialogActivity
     *            the activity
     */
    DefaultHomeClickListener(AlertDefaultHomeDialogActivity alertDefaultHomeDialogActivity)
    {
        activity = alertDefaultHomeDialogActivity;
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.ok:
                int aliasID = LauncherPrefs.getLauncherAliasId();
                // 0 means no alias has been registered yet, so the first OK always picks 1.
                if (aliasID == 0)
                {
                    // 未登録のとき
                    aliasID = 1;
                    LauncherUtils.enableLauncherAlias(activity.getApplicationContext(), aliasID);
                    LauncherPrefs.putInt("KEY_REGISTERED_LAUNCHER_ALIASID", aliasID);
                }
                else
                {
                    // エイリアスを切り替え
                    if (aliasID == 1)
                    {
                        // Toggle: stored 1 becomes 2; stored 2, or any other non-zero value,
                        // becomes 1.
                        aliasID = 2;
                    }
                    else
                    {
                        aliasID = 1;
                    }
                    // Enabling the alias and saving its id go together so the stored id always
                    // names the alias last enabled.
                    LauncherUtils.enableLauncherAlias(activity.getApplicationContext(), aliasID);
                    LauncherPrefs.putInt("KEY_REGISTERED_LAUNCHER_ALIASID", aliasID);
                }

                // Set after the new alias is saved and before going home.
                activity.dialogConfirmed = true;

                // Homeを起動させる
                LauncherUtils.goHome(activity);
                break;
            case R.id.cancel:
                // Cancel leaves the alias and the confirmed flag untouched.
                activity.finish();
                break;
            default:
                break;
        }
    }
}
