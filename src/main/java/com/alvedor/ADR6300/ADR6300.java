/*
 * Checks at launch whether this build suits the device model, and either opens the app's startup
 * screen or points the user to the build named after the model. onCreate strips hyphens from
 * Build.MODEL and tests the result against the emulator name, this activity's own class name,
 * debug mode and a fixed model list. If none match, it builds the sibling package name from the
 * model, scans the installed packages for it and shows one of two dialogs. One opens the market
 * page for the sibling build, and onActivityResult then asks to uninstall this package; the other
 * asks to uninstall right away.
 */
package com.alvedor.ADR6300;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.StartupScreen;

import java.util.List;

public class ADR6300 extends Activity
{

    AlertDialog dialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String localname = getLocalClassName();
        String Model1 = android.os.Build.MODEL;
        String Model2 = "";
        
        // Models without a hyphen are used as they are; "ADR-6300" becomes "ADR6300", so it can
        // match the class name and the package suffix.
        if (Model1.indexOf('-') == -1)
            Model2 = Model1;
        else
            Model2 = removeChar(Model1, '-');

        // Any one of these checks lets the app run here. Note that the name "sdk" is compared
        // after hyphens are removed.
        if (Model2.equalsIgnoreCase("sdk") || Model2.equalsIgnoreCase(localname) || AppBuildConfig.isDebugMode() || isSupportedModel(Model2))
        {        	

            Intent myIntent = new Intent(this, StartupScreen.class);
            startActivity(myIntent);			
            // Finishing keeps this check activity off the back stack once the startup screen is
            // running.
            finish();
        }

        else
        {
            boolean takeMeThere = false;

            // package name of the build matching this device's model
            String correctpkgname = getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1) + Model2; 

            final String modelName = Model2;

            // This is a linear scan for an exact package-name match; the first hit stops the loop.
            List<PackageInfo> packages = getPackageManager().getInstalledPackages(0); 
            for (int i = 0; i < packages.size(); i++) 
            {
                if (packages.get(i).packageName.equals(correctpkgname))
                {
                    takeMeThere = true;
                    break;
                }
            }

            // If the model's own build is not installed, the user is sent to the market; otherwise
            // they are only asked to uninstall this one.
            if (takeMeThere == false)
                dialog = new AlertDialog.Builder(this)
            .setMessage("VZ Navigator has detected that an incorrect version is installed.  Please select \"Proceed\" to remove the incorrect version and check the Android Market for a compatible version.")
            .setPositiveButton("Proceed",
                    new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog,
                        int which)
                {
        
                    // This uses the same prefix rule as above. If the package were
                    // "com.alvedor.ADR6300" and the model "ADR6325", the id would be
                    // "com.alvedor.ADR6325".
                    String marketURI = "market://details?id=" + ADR6300.this.getPackageName().substring(0, ADR6300.this.getPackageName().lastIndexOf('.') + 1) + modelName;
                    Intent i = new Intent(Intent.ACTION_VIEW); // set the action
                                                                // to be performed
                    i.setData(Uri.parse(marketURI));
                    // The request code is not checked in onActivityResult, so any value leads to
                    // the same uninstall step.
                    final int _result_code = 0;
                    ADR6300.this.startActivityForResult(i, _result_code);
                }
            }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    // Backing out of the dialog closes the activity instead of leaving it empty.
                    ADR6300.this.finish();   
                }
            }).create();

            else
                dialog = new AlertDialog.Builder(this)
            .setMessage("Your phone has the correct version of VZ Navigator installed. For the best user experience please uninstall this version of the application")
            .setPositiveButton("Uninstall",
                    new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog,
                        int which)
                {
                    Uri packageURI = Uri.parse("package:" +  ADR6300.this.getPackageName());
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
                    ADR6300.this.startActivity(uninstallIntent);
                    // Finishing right after the delete request means this activity does not come
                    // back when the uninstall screen closes.
                    ADR6300.this.finish();

                }
            }).create();

            dialog.show();
        }

    }

    /**
     * This is a substring search in a comma-joined list, so "Milestone" matches, but so do
     * fragments such as "6325" and an empty model, since indexOf("") is 0.
     */
    public static boolean isSupportedModel(String model)
    {
        String notRequiringAdr6300Activity = new String("ADR6325,Milestone");
        boolean retVal = false;

        if (notRequiringAdr6300Activity.length() > 0)
            retVal = notRequiringAdr6300Activity.indexOf(model) != -1;

        return retVal;
    }

    /**
     * Copies every character except c; for example, removeChar("A-B-C", '-') gives "ABC", and an
     * empty input gives "".
     */
    public static String removeChar(String s, char c)
    {
        String r = "";

        for (int i = 0; i < s.length(); i ++)
        {
            if (s.charAt(i) != c)
                r += s.charAt(i);
        }
        return r;
    }
    
    @Override
    protected void onActivityResult(int request_code, int result_code, Intent data) 
    {
        System.out.println("resultCode = " + result_code);

        // Whatever result comes back from the market page, this package is then offered for
        // uninstall and the activity closes.
        Uri packageURI = Uri.parse("package:" +  ADR6300.this.getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
        ADR6300.this.startActivity(uninstallIntent);
        ADR6300.this.finish();
    }
}
