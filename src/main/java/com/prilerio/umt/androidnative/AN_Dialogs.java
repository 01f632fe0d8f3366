/*
 * Shows native alert dialogs, a single reusable progress dialog and the in-app review flow, and
 * reports each outcome to Unity as a DialogCallback message with a numeric code. All alert dialogs
 * start from GetBaseDialogBuilder. The positive button maps to 0, the negative to 1 and the
 * neutral to 2, while the review flow reports 10, 11 or 12. The progress dialog is kept in a
 * field, so DisplayLoaderDialog and HideLoaderDialog work as a pair.
 */
package com.prilerio.umt.androidnative;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

public class AN_Dialogs extends ANFeature
{
    private static final String FEATURE_NAME = "Dialogs";

    private ProgressDialog m_ProgressDialog;
    private ReviewManager m_ReviewManager;

    public AN_Dialogs( int _FeatureCode )
    {
        super( _FeatureCode, FEATURE_NAME );
    }

    public void DisplayOneButtonDialog( String _Title, String _Message, String _OkButtonText )
    {
        final AlertDialog.Builder builder = GetBaseDialogBuilder( _Title, _Message );

        builder.setPositiveButton( _OkButtonText, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( final DialogInterface dialog, final int which )
                {
                    UnitySendMessage( "DialogCallback", "0" );
                }
            })
            .setOnCancelListener( new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel( final DialogInterface dialogInterface )
                {
                    // Dismissing without a button, for example with back or by tapping outside, is
                    // reported as 0, the same as the only button, so Unity always gets a reply.
                    UnitySendMessage( "DialogCallback", "0" );
                }
            })
            .show();
    }

    public void DisplayTwoButtonDialog( String _Title, String _Message, String _OkButtonText, String _NoButtonText )
    {
        final AlertDialog.Builder builder = GetBaseDialogBuilder( _Title, _Message );

        builder.setPositiveButton( _OkButtonText, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( final DialogInterface dialog, final int which )
                {
                    // In the two- and three-button dialogs, 0 always means the positive button.
                    UnitySendMessage( "DialogCallback", "0" );
                }
            })
            .setNegativeButton( _NoButtonText, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( final DialogInterface dialog, final int which )
                {
                    UnitySendMessage( "DialogCallback", "1" );
                }
            })
            .setOnCancelListener( new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel( final DialogInterface dialogInterface )
                {
                    // Cancelling is reported as 1, the same code as the negative button.
                    UnitySendMessage( "DialogCallback", "1" );
                }
            })
            .show();
    }

    public void DisplayThreeButtonDialog( String _Title, String _Message, String _OkButtonText, String _NoButtonText, String _ThirdButtonText )
    {
        final AlertDialog.Builder builder = GetBaseDialogBuilder( _Title, _Message );

        builder.setPositiveButton( _OkButtonText, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( final DialogInterface dialog, final int which )
                {
                    UnitySendMessage( "DialogCallback", "0" );
                }
            })
            .setNegativeButton( _NoButtonText, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( final DialogInterface dialog, final int which )
                {
                    UnitySendMessage( "DialogCallback", "1" );
                }
            })
            .setNeutralButton( _ThirdButtonText, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( final DialogInterface dialog, final int which )
                {
                    // The neutral button is the only source of code 2.
                    UnitySendMessage( "DialogCallback", "2" );
                }
            })
            .setOnCancelListener( new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel( final DialogInterface dialogInterface )
                {
                    // Cancelling a three-button dialog reports 1, like the negative button, not
                    // the neutral code.
                    UnitySendMessage( "DialogCallback", "1" );
                }
            }).show();
    }

    private AlertDialog.Builder GetBaseDialogBuilder( String _Title, String _Message )
    {
        final AlertDialog.Builder builder;
        // From Lollipop on, the Material alert theme is set explicitly, and older versions get the
        // context's default dialog theme.
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP )
        {
            builder = new AlertDialog.Builder( GetContext(),
                android.R.style.Theme_Material_Dialog_Alert );
        }
        else
        {
            builder = new AlertDialog.Builder( GetContext() );
        }

        builder.setTitle( _Title )
            .setMessage( _Message );

        return builder;
    }

    public void DisplayLoaderDialog( String _Title, String _Message )
    {
        // Only one progress dialog exists at a time: calling again while it is showing replaces
        // its title and message instead of stacking another dialog.
        if ( m_ProgressDialog == null )
        {
            m_ProgressDialog = ProgressDialog.show( GetContext(), _Title, _Message );
        }
        else
        {
            m_ProgressDialog.setTitle( _Title );
            m_ProgressDialog.setMessage( _Message );
        }
    }

    public void HideLoaderDialog()
    {
        if ( m_ProgressDialog != null )
        {
            m_ProgressDialog.hide();
            m_ProgressDialog.dismiss();

            // Clearing the field lets the next DisplayLoaderDialog create a fresh dialog, and a
            // Hide with nothing showing does nothing.
            m_ProgressDialog = null;
        }
    }

    public void DisplayRateDialog()
    {
        // A new review manager is created on every call.
        ReviewManager manager = ReviewManagerFactory.create( GetContext() );
        Task< ReviewInfo > request = manager.requestReviewFlow();
        request.addOnCompleteListener( requestTask ->
            {
                if ( requestTask.isSuccessful() )
                {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = requestTask.getResult();
                    Task< Void > flow = manager.launchReviewFlow( GetActivity(), reviewInfo );
                    flow.addOnCompleteListener( flowTask ->
                        {
                            if ( flowTask.isSuccessful() )
                            {
                                // Code 10 reports that the launched review flow task completed
                                // successfully.
                                UnitySendMessage( "DialogCallback", "10" );
                            }
                            else
                            {
                                // Code 12 means ReviewInfo was obtained but the launched flow task
                                // failed.
                                UnitySendMessage( "DialogCallback", "12" );
                            }

                        }
                    );
                }
                else
                {
                    // Code 11 means requesting ReviewInfo failed, so no review UI was launched.
                    UnitySendMessage( "DialogCallback", "11" );
                }
            }
        );
    }
}
