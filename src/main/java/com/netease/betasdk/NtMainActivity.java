/*
 * Android activity with a toolbar and navigation drawer. On creation it sets up the beta SDK and
 * starts server matching. It also has helpers that copy packaged asset files into the writable
 * path with progress, show a dialog that ends the process, and delete directory trees. The copy
 * helpers share the byte counter copyingCount and the progress dialog pd. pd exists only after
 * showPd's runnable has run on the UI thread, and ShowError dismisses it before showing its
 * dialog.
 */
package com.netease.betasdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.netease.betakit.R;
import com.netease.betasdk.utils.NtBetaUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class NtMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate, so it points at the most recently created instance of this activity.
     */
    public static NtMainActivity instance;

    /**
     * Accumulates bytes across every CopyAssets call and is never reset here, so repeated copies
     * keep adding to the same count.
     */
    public float copyingCount = 0;
    /**
     * Divisor for the progress percentage; once copyingCount passes this value, fProcess goes
     * above 100.
     */
    public long total = 48037957;
    /**
     * Stays null until showPd runs, and while it is null the copy loop skips progress updates.
     */
    ProgressDialog pd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_nt_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The activity is registered and InitSdk (logging on) runs before InitServerList, so the
        // server list gets the system delegate and logging enabled.
        NtBetaSdkAPI.SetMainActivity(this);
        NtBetaSdkAPI.InitSdk(true, "ma88");
        String writablePath = NtBetaSdkAPI.GetWritablePath();

        int cache_time = 10;
        String obt_url = "https://serverlist.example/obt_serverlist";
        String inner_url = "https://serverlist.example/obt_serverlist";
        // The same URL is passed for both the obt and inner lists.
        NtBetaSdkAPI.InitServerList(cache_time, obt_url, inner_url);
        NtBetaSdkAPI.MatchServer();

    }

    /**
     * Copies three fixed asset names into the writable path by plain string concatenation, so the
     * path must already end with a separator. CopyAssets results are ignored; an IOException stops
     * the remaining copies.
     */
    public void CopyAbs(){
        try {
            ArrayList<String> files = new ArrayList<>();
            files.add("dt000_win.cpk");
            files.add("dt230_win.cpk");
            files.add("dt900_all.cpk");
            String out_path = NtBetaUtil.getWritablePath();
            for (String file : files) {
                System.out.println(file);
                boolean res = CopyAssets(this,  file, out_path + file);
            }

            System.out.println("end");
        } catch (IOException e) {
            e.printStackTrace();
        }
// Placed after the catch, so the exit dialog appears whether copying finished or threw.
ShowError();
    }

    /**
     * Dismisses any progress dialog, then posts an alert to the UI thread; its only button calls
     * System.exit(0) and ends the whole process.
     */
    public void ShowError(){
        if(pd!=null){
            pd.dismiss();
        }
final Activity activity = this;
        NtMainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("标题")
                        .setMessage("内容")
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        System.exit(0);
                                    }
                                })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Copies an asset path to a file path, recursing into directories. AssetManager.list returns
     * child names for a directory and an empty array for a plain file, which picks the branch. The
     * file branch either returns true or throws, so failures reach the caller as IOException.
     */
    public boolean CopyAssets(Context context, String oldPath, String newPath) throws IOException {
        Log.i("dddd", "copy:" + oldPath + " to " + newPath);
        String[] fileNames = context.getAssets().list(oldPath);
        if (fileNames.length > 0) {// 如果是目录
            File file = new File(newPath);
            // Builds any missing parent folders; the result is not checked, so an existing folder
            // is fine.
            file.mkdirs();// 如果文件夹不存在，则递归创建
            for (String fileName : fileNames) {
                // Child asset and target paths are joined with "/", the separator asset paths use.
                if (!CopyAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName)) {
                    return false;
                }
            }
        } else {// 如果是文件
            // Try-with-resources closes both streams even when a read or write throws.
            try (InputStream is = context.getAssets().open(oldPath);
                 FileOutputStream fos = new FileOutputStream(new File(newPath))) {
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取
                    // buffer字节
                    fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                    copyingCount += byteCount;
                    // Example: after about a tenth of total, roughly 4,803,796 bytes, fProcess is
                    // near 10, and the int cast below truncates it for setProgress.
                    float fProcess = copyingCount/total * 100;
                    System.out.println(fProcess);
                    System.out.println(copyingCount);
                    if(pd!=null){
                        pd.setProgress((int)fProcess);
                    }
                }
                fos.flush();// 刷新缓冲区
            }
            return true;
        }

        return true;
    }

    /**
     * The dialog is created inside a UI-thread runnable, so pd is assigned only when that runnable
     * runs. A copy that starts right after this call may still see pd as null. The dialog cannot
     * be cancelled by back or by touching outside it.
     */
    void showPd(){
        final Activity activity = this;
        runOnUiThread(new Runnable() {
            public void run() {
                    pd = new ProgressDialog(activity, AlertDialog.THEME_HOLO_DARK);
                    pd.setIndeterminate(false);
                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pd.setMessage("解压资源中，解压过程不消耗流量");
                    pd.setCancelable(false);
                    pd.setMax(0);
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nt_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Every branch is empty, so each item only closes the drawer and returns true.
        if (id == R.id.nav_camera) {
            // Handle the camera action
        } else if (id == R.id.nav_gallery) {

        } else if (id == R.id.nav_slideshow) {

        } else if (id == R.id.nav_manage) {

        } else if (id == R.id.nav_share) {

        } else if (id == R.id.nav_send) {

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Empties the folder, then removes it. The File.delete results are not checked, so the return
     * value reports only whether an exception occurred, not whether the folder is gone.
     */
    public static boolean deleteDir(String delFilepath)  {
        try
        {
            delAllFile(delFilepath);//删除完里面所有内容
            File myFilePath = new File(delFilepath);
            myFilePath.delete(); //删除空文件夹
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false for a missing path, a non-directory or an unlistable folder, and true only if
     * at least one subdirectory was found. A folder holding only files has them deleted but still
     * returns false.
     */
    public static boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        if(tempList == null){
            return flag;
        }
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when the given path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // The subfolder is emptied first, then deleteDir empties it again (now a no-op)
                // and removes the folder itself.
                delAllFile(path + "/" + tempList[i]);//先删除文件夹里面的文件
                deleteDir(path + "/" + tempList[i]);//再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }



}
