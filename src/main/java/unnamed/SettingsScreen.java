/*
 * Shows and saves the account settings. When introShown is set, the constructor displays an intro
 * form with Accept and Cancel and clears the flag. Otherwise it calls commandAction itself with a
 * new blank form as intro, which goes straight to the settings form. Accept on the intro loads
 * AccountSettings into savedValues and builds the settings form from them. Accept on the settings
 * form copies the fields into a fresh AccountSettings, saves it and shows returnScreen, while
 * Cancel there returns without saving.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsScreen implements CommandListener {

    private Displayable returnScreen;
    /**
     * Static, so every instance shares it; showing the intro resets it to false.
     */
    private static boolean introShown = false;
    private Form intro;
    private Form settingsForm;
    private TextField userField;
    private TextField passwordField;
    private TextField phoneField;
    private final Command acceptCommand;
    private final Command cancelCommand;
    private ChoiceGroup countryChoice;
    private String[] countries;
    private Display display;
    /**
     * Stored user, password, country index as text and phone, in that order; buildSettingsForm
     * prefills its fields from them.
     */
    private String[] savedValues;

    public SettingsScreen( AppContext app, Display display, Displayable returnScreen ) {
        this.acceptCommand = new Command( "Accept", Command.OK, 1 );
        this.cancelCommand = new Command( "Cancel", Command.CANCEL, 1 );
        this.countryChoice = new ChoiceGroup( "Country", ChoiceGroup.EXCLUSIVE );
        this.countries = PresenceData.countryNames;
        this.savedValues = new String[ 4 ];
        this.returnScreen = returnScreen;
        this.display = display;
        // Choice positions follow PresenceData.countryNames, and the selected position is what
        // gets saved as countryIndex.
        for( int i = 0; i < countries.length; i++ ) {
            countryChoice.append( countries[ i ], null );
        }
        clearForms();
        if ( introShown ) {
            if ( intro == null ) {
                ( intro = new Form("Internet Settings") ).append("For this application to function correctly we recommend a reliable Internet connection. Optionally you can request the WDTS settings.\n");
                intro.append( "Connection cost: from 10 pennies per minute. SMS cost: 1,50\u00a3 + VAT" );
                intro.append( "Send\napn wdts\nto 84707 to request WDTS Settings." );
                intro.addCommand( acceptCommand );
                intro.addCommand( cancelCommand );
                intro.setCommandListener( this );
            }
            this.display.setCurrent( intro );
            introShown = false;
        }
        else {
            // Skip the intro and go straight to the settings form
            commandAction( acceptCommand, intro = new Form( null ) );
        }
    }

    private void buildSettingsForm() {
        settingsForm = new Form( "Settings" );
        userField = new TextField( "MiM User (*)", savedValues[0] != null ? savedValues[0] : "@hotmail.com", 40, TextField.EMAILADDR );
        passwordField = new TextField( "MiM Password (*)", savedValues[1] != null ? savedValues[1] : null, 30, TextField.PASSWORD );
        // The stored index comes back as text and is parsed to reselect the saved country.
        countryChoice.setSelectedIndex( savedValues[2] != null ? Integer.parseInt( savedValues[2] ) : 1, true );
        phoneField = new TextField( "Phone Number", savedValues[3] != null ? savedValues[3] : "", 20, TextField.ANY );
        settingsForm.append( userField );
        settingsForm.append( passwordField );
        settingsForm.append( "The fields marked with'(*)' are mandatory." );
        settingsForm.append( countryChoice );
        settingsForm.append( phoneField );
        settingsForm.addCommand( acceptCommand );
        settingsForm.addCommand( cancelCommand );
        settingsForm.setCommandListener( this );
        System.gc();
    }

    private void clearForms() {
        if ( intro != null ) {
            intro = null;
        }
        if ( settingsForm != null ) {
            settingsForm = null;
        }
    }

    public final void commandAction( Command command, Displayable displayable ) {
        if ( command == this.acceptCommand ) {
            AccountSettings settings;
            // Matches either the displayed intro or the blank form passed in by the constructor or
            // by Cancel, since each is assigned to intro first.
            if ( displayable == intro ) {
                settings = AccountSettings.getInstance();
                savedValues[0] = settings.user;
                savedValues[1] = settings.password;
                savedValues[2] = String.valueOf( settings.countryIndex );
                savedValues[3] = settings.phone;
                if ( settingsForm == null ) {
                    buildSettingsForm();
                }
                display.setCurrent( settingsForm );
                // With intro cleared, a later command from the old intro form no longer takes this
                // branch.
                intro = null;
            }
            else if ( displayable == settingsForm ) {
                ( settings = AccountSettings.getInstance() ).user = userField.getString();
                if ( settings.user != null ) {
                    settings.user = settings.user.toLowerCase();
                }
                settings.password = passwordField.getString();
                settings.countryIndex = countryChoice.getSelectedIndex();
                settings.phone = phoneField.getString();
                settings.save();
                display.setCurrent( returnScreen );
            }
        }
        else if ( command == this.cancelCommand ) {
            // Cancel on the settings form discards the edits. From any other screen it goes on to
            // the settings form as Accept would, first setting a new blank form as intro so the
            // intro branch is taken.
            if ( displayable == settingsForm ) {
                display.setCurrent( returnScreen );
            }
            else {
                commandAction( acceptCommand, intro = new Form( null ) );
            }
        }
    }

}
