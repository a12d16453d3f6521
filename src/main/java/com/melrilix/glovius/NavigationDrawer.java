/*
 * Sets up the side drawer of FileListActivity and keeps it in step with login state. create builds
 * the toggle, starts with the drawer locked closed and its indicator hidden, and fills the
 * navigation menu; updateUI unlocks it and rebuilds the menu when the shared credentials report a
 * login, or locks it again otherwise. Menu items switch the activity's file list fragment, start a
 * Dropbox login, open settings or open a store page. create must run before updateUI or
 * setVisibility, which use the fields it fills.
 */
package com.melrilix.glovius;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.melrilix.dropbox.DropboxLoginActivity;
import com.melrilix.glovius.lib.GloviusFilelistAdapter;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.InternetTasksUtils;
import com.melrilix.utils.UserCredentials;
import com.google.android.material.navigation.NavigationView;

public class NavigationDrawer {
    Activity activity;
    ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    UserCredentials cred = new UserCredentials();

    public void create(final FileListActivity activity, Toolbar toolbar) {
        this.activity = activity;
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // R.string.ok and R.string.cancel serve as the accessibility descriptions for opening and
        // closing the drawer.
        actionBarDrawerToggle = new ActionBarDrawerToggle(
                activity, drawerLayout,toolbar, R.string.ok, R.string.cancel
        ){
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // The drawer starts locked shut with no indicator; only updateUI unlocks it, after a
        // login.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        actionBarDrawerToggle.syncState();
        createNavigationView(activity,toolbar);
    }

    /**
     * The header shows the stored email, and exactly one Dropbox item is made visible: the Dropbox
     * file list when connected, otherwise the connect entry. This relies on createNavigationView
     * hiding both items first.
     */
    private void populateData(NavigationView view) {
        View hView =  view.getHeaderView(0);
        TextView header = (TextView)hView.findViewById(R.id.header_email);
        UserCredentials credentials = new UserCredentials();
        header.setText(credentials.getEmail());

        if (cred.isConnectedToDropbox()) {
            view.getMenu().findItem(R.id.dropboxfiles).setVisible(true);
        } else {
            view.getMenu().findItem(R.id.connectdropbox).setVisible(true);
        }
    }
    public void updateUI(Activity activity, Toolbar toolbar) {
        // Whether the drawer opens depends on the credentials held by the shared file-list client.
        if (FileListClientHolder.getClient().getCredentials().isLoggedIn()) {
            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // The menu is rebuilt on login so the header email and Dropbox item match the new
            // account.
            createNavigationView((FileListActivity) activity,toolbar);
        } else {
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // Forces the activity's options menu to be recreated in both cases.
        activity.invalidateOptionsMenu();
    }
    private void createNavigationView(final FileListActivity activity,Toolbar toolbar) {
        navigationView = (NavigationView) activity.findViewById(R.id.navigation_view);
        navigationView.getMenu().findItem(R.id.connectdropbox).setVisible(false);
        navigationView.getMenu().findItem(R.id.dropboxfiles).setVisible(false);
        populateData(navigationView);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Each tap flips the item's checked state.
                if (menuItem.isChecked())
                    menuItem.setChecked(false);
                else
                    menuItem.setChecked(true);
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.myfiles:
                        // The fragment switches only when another list is showing; for my files
                        // the static path and folder are first reset to "/", so the list opens at
                        // the root.
                        if (!FileListActivity.currentList.equals(activity.getString(R.string.gloviusfilelistfragment))) {
                            GloviusFilelistAdapter.currentPath = "/";
                            GloviusFilelistAdapter.currentFolder = "/";
                            activity.switchFragments(activity.getString(R.string.gloviusfilelistfragment));
                        }
                        drawerLayout.closeDrawers();
                        return true;
                    case R.id.sharedfiles:
                        if (!FileListActivity.currentList.equals(activity.getString(R.string.sharedfilelistfragment))) {
                            activity.switchFragments(activity.getString(R.string.sharedfilelistfragment));
                        }
                        drawerLayout.closeDrawers();
                        return true;
                    case R.id.dropboxfiles:
                        if (!FileListActivity.currentList.equals(activity.getString(R.string.dropboxfilelistfragment)) || FileListActivity.currentList.isEmpty()) {
                            activity.switchFragments(activity.getString(R.string.dropboxfilelistfragment));
                        }
                        drawerLayout.closeDrawers();
                        return true;
                    case R.id.connectdropbox:
                        UserCredentials dropbox =  new UserCredentials();
                        // Stored Dropbox data is cleared before a new Dropbox login, as on the
                        // login screen.
                        dropbox.clearDropboxData();
                        // The login result comes back to FileListActivity under DROPBOX_SIGN_CODE,
                        // the same code LoginPage uses for Dropbox.
                        Intent dropboxLoginIntent = new Intent(activity,DropboxLoginActivity.class);
                        dropboxLoginIntent.putExtra("email",cred.getEmail());
                        activity.startActivityForResult(dropboxLoginIntent,FileListActivity.DROPBOX_SIGN_CODE);
                        drawerLayout.closeDrawers();
                        return true;
                    case R.id.settings:
                        EventTracker.SendCustomAction("App_Settings");
                        Intent settingsIntent = new Intent(activity,SettingsActivity.class);
                        activity.startActivity(settingsIntent);
                        drawerLayout.closeDrawers();
                        return true;
                    case R.id.glovius_ar:
                        EventTracker.SendCustomAction("App_GloviusAR");
                        // The store page opens only when a network is available; otherwise a toast
                        // asks the user to check the connection.
                        if (InternetTasksUtils.isNetworkAvailable()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.melrilix.gloviusar"));
                            activity.startActivity(intent);
                        }
                        else{
                            Toast.makeText(activity,activity.getString(R.string.plscheckinternet),Toast.LENGTH_SHORT).show();
                        }
                        return true;

                    default:
                        // Unknown items are still reported as handled.
                        return true;

                }
            }

        });

        // Syncs the toggle icon with the drawer state after the menu is rebuilt.
        actionBarDrawerToggle.syncState();
    }
    /**
     * Shows or hides the whole navigation view; it needs create to have run first, since
     * navigationView is set there.
     */
    public void setVisibility(boolean visibility){
        if(visibility == false){
            navigationView.setVisibility(View.GONE);
        }
        else{
            navigationView.setVisibility(View.VISIBLE);
        }
    }
}
