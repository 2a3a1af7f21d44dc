/*
 * Turns the server list into a single-choice dialog of server names, built on the UI thread of the
 * activity that NtBetaUtil returns. Row i of the dialog is servers.get(i), so the index the dialog
 * reports maps straight back to a ServerInfo. That ServerInfo is then passed on as the user's
 * pick.
 */
package com.netease.betasdk.serverlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.betasdk.utils.NtBetaUtil;

import java.util.List;

/**
 * The server selector: a dialog on the main activity listing the servers by name, the selected one
 * marked; a pick goes to NtServerList.onMatchServer.
 */
public class ServerListDialog {
    /**
     * Holds the dialog from the most recent call; each call replaces it.
     */
    public static AlertDialog dialog;

    public static void ShowServerListDialog(final List<ServerInfo> servers, final ServerInfo selected) {
        final Activity activity = NtBetaUtil.getActivity();
        // The list and the selection are captured as finals, because the dialog is built later on
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                String[] names = new String[servers.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = servers.get(i).serverName;
                }
                // indexOf gives -1 when selected is null or not in the list, and then no row
                // starts out checked.
                dialog = new AlertDialog.Builder(activity)
                        .setTitle("Servers")
                        .setSingleChoiceItems(names, servers.indexOf(selected), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                // The dialog is closed before the pick is handed on.
                                d.dismiss();
                                NtServerList.getInstance().onMatchServer(servers.get(which));
                            }
                        })
                        .create();
                dialog.show();
            }
        });
    }
}
