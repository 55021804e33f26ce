/*
 * Registers a new NFC card. While the screen is in front, foreground dispatch sends tag intents
 * back to this same instance through onNewIntent, since the pending intent is SINGLE_TOP. A 4- or
 * 7-byte UID is hex-encoded. If that UID is not yet in the database, it is returned to the caller
 * under "TAGID" with result code 1; a known UID returns -1 with no data. Any other UID length only
 * shows a toast and keeps waiting.
 */
package technology.dubaileading.maccess2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import technology.dubaileading.maccess2.utils.DataBaseHelper;
import technology.dubaileading.maccesskiosk.utils.NFCFunctions;
import technology.dubaileading.maccesskiosk.R;

public class WriteActivity extends Activity {
    private TextView tv;
    NfcAdapter nfc_ad;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.write);
        TextView title = (TextView) findViewById(R.id.myTitle);
        if (title != null) {
            Typeface face = Typeface.createFromAsset(getAssets(),
                    "font/Gotham-Bold.ttf");
            title.setTypeface(face);
        }
        tv = (TextView) findViewById(R.id.wrt_tv);
        tv.setText("Please Touch your NFC phone to Card for registration.");
        // Without an NFC adapter no pending intent is made and the pause and resume calls skip
        // dispatch, so the screen only shows its prompt.
        nfc_ad = NfcAdapter.getDefaultAdapter(this.getApplicationContext());
        if (nfc_ad != null) {
            IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            Intent i = new Intent(this, getClass());
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mPendingIntent = PendingIntent.getActivity(this, 0, i, 0);
        }
    }
    @Override
    protected  void onNewIntent(Intent intent){
        Log.i("TagProcess","Tag found");
        if(NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Tag t = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            NFCFunctions nf = new NFCFunctions();
            // Only 4- and 7-byte UIDs are accepted; t is read from the intent extra without a null
            // check.
            if(t.getId().length == 7 || t.getId().length == 4) {
                String UID = nf.bytesToHex(t.getId());
                Log.i("UID", UID);

                DataBaseHelper db = DataBaseHelper.getInstance(getApplicationContext());
                // is_exist false means the card is new; the caller tells the two outcomes apart by
                // result code 1 (with TAGID) or -1.
                if (db.is_exist(UID) == false) {
                    Toast.makeText(this.getApplicationContext(), "Card registered Successfully!!!", Toast.LENGTH_SHORT).show();
                    Intent in = new Intent();
                    in.putExtra("TAGID", UID);
                    setResult(1, in);
                    finish();
                } else {
                    Toast.makeText(this.getApplicationContext(), "This card is already registered, Use new card!!!", Toast.LENGTH_SHORT).show();
                    setResult(-1, null);
                    finish();
                }
            }else {
                Toast.makeText(this.getApplicationContext(), "Card not recognized, try again or check card compatibility!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected  void onPause(){
        super.onPause();
        if(nfc_ad !=null) {
            // Foreground dispatch must be turned off while the activity is paused and is turned on
            // again in onResume.
            nfc_ad.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(nfc_ad!=null) {
            // mFilters stays null, and with null filters the platform delivers every tag as
            // ACTION_TAG_DISCOVERED, the only action onNewIntent handles.
            nfc_ad.enableForegroundDispatch(this, mPendingIntent, mFilters, null);
        }
    }
}
