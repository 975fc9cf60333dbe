/*
 * Lets Qt-side code open the platform's mail chooser with one file attached. The constructor
 * stores the activity in a static field. The static sendNotification reads an application context
 * from that field and passes its arguments to email. email turns the attachment path into a
 * content URI through a FileProvider, builds an ACTION_SEND intent, and starts a chooser from that
 * context. sendNotification does nothing until an instance has been constructed.
 */
package com.torteren.neuronavigator;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

import org.qtproject.qt5.android.bindings.QtActivity;

public class Mailer extends QtActivity {

    /**
     * Assigned only by the constructor, so it holds the most recently created instance and stays
     * null until one exists.
     */
    private static Mailer instance ;

    public Mailer()
    {
        Log.d( "Mailer::Mailer", "Constructor" );
        Mailer.instance = this;
    }

    public static void sendNotification( String recipient, String subject, String emailBody, String attachmentPath )
    {
        if( Mailer.instance == null )
        {
            Log.d( "Mailer::Mailer", "text sharing failed" );
            return ;
        }
        Log.d( "Mailer::Mailer", "sendNotification" );
        // An application context is not an Activity, which is why email adds
        // FLAG_ACTIVITY_NEW_TASK before starting the chooser.
        Context ctx = Mailer.instance.getApplicationContext();
        if ( ctx == null )
        {
            Log.d( "Mailer::Mailer", "context failed" );
            return ;
        }

        // The status string email returns is discarded here.
        email( ctx, recipient, "", subject, emailBody, attachmentPath );
    }

    /**
     * getUriForFile throws IllegalArgumentException for a file outside the provider's configured
     * roots, which email reports as "failed".
     */
    private static String AUTHORITY = "com.torteren.neuronavigator.fileprovider";
    /**
     * Returns "failed" when no URI can be built, or a RuntimeException's message from starting the
     * chooser; otherwise returns "email Ok", even after other caught exceptions.
     */
    public static String email (
                                        Context context ,
                                        String emailTo ,
                                        String emailCC ,
                                        String subject ,
                                        String emailBody ,
                                        String attachmentPath )
    {
        try
        {
            Log.d( "Mailer::Mailer", "Create Intent" );
            final Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND );

            Log.d( "Mailer::Mailer", attachmentPath );
            File attachment = new File( attachmentPath );
            Uri uri;
            try
            {
               uri = FileProvider.getUriForFile( context, AUTHORITY, attachment ) ;
            }
            catch(java.lang.IllegalArgumentException e)
            {
               Log.d( "Mailer::Mailer - cannot be shared: ", attachmentPath ) ;
               Log.d( "Mailer::Mailer - cannot be shared: ", e.getMessage() ) ;
               return "failed" ;
            }

            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.setType( "message/rfc822" );

            final String[] to = { emailTo };

            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try
            {
                Log.d( "Mailer::Mailer", "Before createChooser" );
                final Intent chooser = Intent.createChooser(emailIntent, "Send mail...");
                chooser.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                // The read grant is set on the chooser too, since the chooser is the intent
                // actually started, so the chosen app can open the content URI.
                chooser.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );

                context.startActivity( chooser );
                Log.d( "Mailer::Mailer", "After Sending" );
            }
            catch (ActivityNotFoundException ex)
            {
                // cannot send email for some reason
            }
            catch (RuntimeException ex)
            {
                // ActivityNotFoundException extends RuntimeException, so the earlier catch takes
                // it first and the method goes on to return "email Ok".
                return ( ex.getMessage() );
            }
        }
        catch (Exception e)
        {
            // other failures still report success
        }

        return ("email Ok");
    }

}
