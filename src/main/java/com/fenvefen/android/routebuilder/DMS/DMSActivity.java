/*
 * Sends a route group's xml file and its point and location pictures to a remote host over a TCP
 * socket, showing overall and per-file progress. onCreate builds the xml file name from the first
 * route group and restores the saved host address. onClickTransfer resets the counters and starts
 * MainSocketThread. That worker builds matching lists of files and ProgressInfo entries, then
 * drives DMSClass.LoopAroundTcpMsg2 through the protocol, password and per-file steps, one block
 * per call. The worker and UI thread share the progress counters, ProgressList with its index, and
 * the bStopThread and bThreadRunning flags; every view update from the worker is posted through
 * mHandler.
 */
package com.fenvefen.android.routebuilder.DMS;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvefen.android.routebuilder.R;
import com.fenvefen.android.routebuilder.database.dbPlant;
import com.fenvefen.android.routebuilder.dto.Preview;
import com.fenvefen.android.routebuilder.dto.RouteGroup;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Back and Up navigation are refused while bThreadRunning is set, so the screen stays open until
 * the worker ends or the user cancels.
 */
public class DMSActivity extends AppCompatActivity {

    /**
     * The activity itself, kept so the worker and anonymous classes can pass it wherever a Context
     * is needed.
     */
    private Context mContext;

    private Button btnTransfer;
    private EditText edTextIPAddress;
    private TextView meditTextTopProgressBar;
    private ListView lv;
    /**
     * Messages shown in the list view, newest first; the worker changes it only inside runnables
     * posted to mHandler, so it is touched on the UI thread alone.
     */
    private ArrayList<String> listItems=new ArrayList<>();
    private SharedPreferences m_prefs;
    private ProgressBar mProgress;
    private TextView mTextViewProgressDesc;
    private ArrayAdapter<String> adapter;

    /**
     * Set by cancel on the UI thread and polled by the worker, hence volatile; onClickTransfer
     * clears it before starting a new worker.
     */
    private volatile boolean bStopThread;

    private ProgressBar mTopProgress;
    /**
     * One entry per queued file, in the same order as the worker's FileList, holding that file's
     * block count and the running total of blocks up to and including it. Clearing and indexing
     * across threads take the list's own lock.
     */
    private List<ProgressInfo> ProgressList = new ArrayList<ProgressInfo>();
    /**
     * Position in ProgressList of the file now being sent; the worker advances it after each
     * file's blocks.
     */
    private int iProgressInfoIndex = 0;
    /**
     * Overall percentage, written by the worker and read by posted runnables when they run, so a
     * bar shows the latest value rather than the one at posting time.
     */
    private double dProgressStatus = 0;
    /**
     * Total blocks across all queued files, accumulated while the worker builds its file list.
     */
    private double dProgTotalPasses = 0;
    private double dBlockProcessed = 0;

    /**
     * Block size in bytes from the DMS_TransferBytes resource; used to count each file's blocks
     * and passed to DMSClass as iTransferMaxBytes.
     */
    private int iTransferBytes=0;

    /**
     * Created with the activity on the main thread, so runnables posted from the worker run on the
     * UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Display name of the file being sent: the formatted name, or the raw file name when the
     * formatted one is "no".
     */
    private String sFileNameForProgress;

    /**
     * Set by onClickTransfer and cleared when the worker finishes, returns early, or the user
     * cancels; it gates Back and Up navigation.
     */
    private boolean bThreadRunning;

    /**
     * Built in onCreate as plant.group.application.xml, with the application type in lower case.
     */
    String XmlFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dms);

        mContext = this;

        setTitle("DMS Transfer");

        // Integer.valueOf throws NumberFormatException unless the resource holds a plain integer.
        iTransferBytes = Integer.valueOf(getString(R.string.DMS_TransferBytes));

        bThreadRunning = false;

        //get the plant name, group name
        List<RouteGroup> rgs = dbPlant.get(this).getRouteGroups();
        // Only the first route group is used; get(0) throws if there are none.
        String sGroupName = rgs.get(0).getGROUP_NAME();
        String sPlantName = rgs.get(0).getGROUP_PLANT_NAME_TEXT();
        String[] AppTypes = getResources().getStringArray(R.array.ApplicationType);
        // APP_TYPE_ID indexes the ApplicationType array directly, so ids must stay within its
        // range. With plant "North", group "Line1" and type "Vibration" the name becomes
        // North.Line1.vibration.xml.
        String sApplication = AppTypes[rgs.get(0).getAPP_TYPE_ID()];
        sApplication = sApplication.toLowerCase();
        XmlFileName = sPlantName + "." + sGroupName + "." + sApplication + ".xml";

        edTextIPAddress = (EditText) findViewById(R.id.editTextIPAddress);
        lv = (ListView) findViewById(R.id.listviewDMS);

        mTextViewProgressDesc = (TextView) findViewById(R.id.txtViewProgressDesc);
        meditTextTopProgressBar = (TextView) findViewById(R.id.editTextTopProgressBar);

        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        mProgress.setProgress(0);

        mTopProgress = (ProgressBar) findViewById(R.id.TopProgressBar);
        mTopProgress.setProgress(0);

        btnTransfer = (Button) findViewById(R.id.btnTransfer);

        // get IP Address for the Transfer
        m_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Empty default when no address has been saved yet.
        String sIPAddress = m_prefs.getString("ip_address", "");
        if (sIPAddress != "") {
            edTextIPAddress.setText(sIPAddress);
        }
        // add a text watcher to listen for changes in the ip address.
        final TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every keystroke writes the whole field to the ip_address preference with a
            // synchronous commit, so the last typed value is restored on the next onCreate.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (this != null) {
                    //save the ip address if it has changed
                    Context context = mContext;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putString("ip_address", edTextIPAddress.getText().toString());
                    editor.commit();
                }
            }

            public void afterTextChanged(Editable s) {
            }
        };

        edTextIPAddress.addTextChangedListener(mTextEditorWatcher);

    }

    /**
     * Counters are zeroed before the worker starts, because the worker adds each file's blocks
     * onto dProgTotalPasses. The button stays disabled until the worker ends or the user cancels.
     */
    public void onClickTransfer(View v) {

        dBlockProcessed = 0;
        dProgTotalPasses = 0;
        dProgressStatus = 0;
        mProgress.setProgress((int) dProgressStatus);


        bStopThread = false;
        // Nothing joins this thread; its end is signalled only through posted runnables and
        // bThreadRunning.
        new Thread(new MainSocketThread()).start();

        bThreadRunning = true;
        btnTransfer.setEnabled(false);


        // A new adapter over the cleared list empties the message view; the worker later prepends
        // to this same listItems.
        listItems.clear();
        adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, listItems);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Resets the screen at once while the worker may still be mid-block; the worker's own
     * end-of-run code later sets both bars to 0 because bStopThread is set.
     */
    public void onClickCancelTransfer(View v) {

        dBlockProcessed = 0;
        dProgTotalPasses = 0;
        dProgressStatus = 0;
        // Progress entries are dropped here on the UI thread while the worker may still be
        // indexing them, so both take the list's lock.
        synchronized (ProgressList) {
            ProgressList.clear();
            iProgressInfoIndex = 0;
        }
        mProgress.setProgress((int) dProgressStatus);
        mTopProgress.setProgress((int) dProgressStatus);
        mTextViewProgressDesc.setText(" ");


        // Only sets the flag. The worker notices it after the current block returns, ends that
        // file and sends no more.
        bStopThread = true;
        bThreadRunning = false;
        btnTransfer.setEnabled(true);

        meditTextTopProgressBar.setText(" ");
        listItems.clear();
        adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, listItems);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onBackPressed() {
        if(!bThreadRunning) {
            super.onBackPressed(); // allow back key only if no transfer is running
        } else {
            Toast.makeText(this, "Transfer is running",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bReturnValue = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                if (bThreadRunning) {
                    Toast.makeText(this, "Transfer is running",
                            Toast.LENGTH_SHORT).show();
                }
                // Returning true for Up while a transfer runs consumes the event so no navigation
                // happens; when idle it returns false and leaves Up to the default handling.
                bReturnValue = bThreadRunning;
                break;
            default:
                bReturnValue = super.onOptionsItemSelected(item);
                break;
        }
        return bReturnValue;
    }


    /**
     * Worker body: connect, queue the files, run the protocol steps, then restore the button and
     * bars. It reads and writes the activity's fields directly.
     */
    class MainSocketThread implements Runnable {

        private volatile boolean mIsStopped = false;

        @Override
        public void run() {

            try {

                // Only the host comes from the field; port 7001 is fixed.
                String sIpAdress = edTextIPAddress.getText().toString();
                int iPort = 7001;

                // create a socket
                Socket socket = new Socket(sIpAdress, iPort);
                // Reads on the socket give up after 30 seconds with an IOException, which lands in
                // the catch below and is reported as a time-out.
                socket.setSoTimeout(30000);

                // Create objects we need in our chain of streams
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());

                // Pictures are read from the app's external Pictures directory, the xml from its
                // external Downloads directory.
                File externalPicFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File externalFilesDir = mContext.getExternalFilesDir(
                        Environment.DIRECTORY_DOWNLOADS);

                // Build a List of Files we want to transfer
                List<FileInfo> FileList = new ArrayList<FileInfo>();
                ProgressInfo progInfo = null;

                //
                //  First we will send the xml file associated with this group
                //
                // put the xml files in the FileList
                progInfo = new ProgressInfo();
                // The xml is queued first, so it is sent before any picture.
                FileInfo fileInfo = new FileInfo(externalFilesDir, XmlFileName);
                File defaultFile = new File(fileInfo.Directory, fileInfo.sFileName);
                if (defaultFile.exists()) {
                    fileInfo.lFileLen = defaultFile.length();

                    //calculate how big this file is going to be.
                    long lPasslen = fileInfo.lFileLen;
                    // Counts blocks as the ceiling of length over block size, at least one: with
                    // 1000-byte blocks a 2500-byte file goes 2500, 1500, 500 and then gets the
                    // final increment, giving 3; a 1000-byte or empty file gives 1.
                    while (lPasslen > iTransferBytes) {
                        lPasslen = lPasslen - iTransferBytes;
                        dProgTotalPasses++;
                    }
                    dProgTotalPasses++;

                    // Since onClickTransfer zeroed dProgTotalPasses, the running total here equals
                    // the xml's own block count, so both fields get the same value.
                    progInfo.dProgPassesForObj = dProgTotalPasses;
                    progInfo.dProgTotalPasses = dProgTotalPasses;
                    progInfo.sFileName = fileInfo.sFileName;
                    ProgressList.add(progInfo);
                    // The xml file is queued only when it exists, with its ProgressInfo, so the
                    // two lists line up as they do for the pictures.
                    FileList.add(fileInfo);
                }

                //
                // Now lets check what pictures we need to send
                // put the point and location pics in the Filelist
                //
                List<Preview> picList = dbPlant.get(mContext).getRouteLocsThatHavePoints();
                // Last location picture queued; a location picture is skipped only when it repeats
                // the one just before it, so non-adjacent repeats are still sent.
                String strLocationPicLocation = "";

                // With no locations that have points, nothing is sent, not even the xml file.
                if(picList.size() > 0) {
                    for (int iPicIndex = 0; iPicIndex < picList.size(); iPicIndex++) {

                        // A point picture is queued only when getThereAPic is exactly "Yes" and
                        // the file exists on disk.
                        if (picList.get(iPicIndex).getThereAPic().equals("Yes")) {

                            // Point picture
                            fileInfo = new FileInfo(externalPicFilesDir, picList.get(iPicIndex).PointPicLocation);
                            File file = new File(fileInfo.Directory, fileInfo.sFileName);
                            String sLocationName = picList.get(iPicIndex).getLocationName();
                            String sPointDesc = picList.get(iPicIndex).PointDescription;
                            fileInfo.CreateFormattedFileNameV2(sLocationName, sPointDesc, fileInfo.RECORD);
                            if (file.exists()) {

                                progInfo = new ProgressInfo();
                                progInfo.dProgPassesForObj = 0;
                                fileInfo.lFileLen = file.length();

                                //calculate how big this file is going to be.
                                long lPasslen = fileInfo.lFileLen;
                                while (lPasslen > iTransferBytes) {
                                    lPasslen = lPasslen - iTransferBytes;
                                    dProgTotalPasses++;
                                    // Per-file count uses the same ceiling as the xml, while the
                                    // total keeps running: after a 3-block xml, a 2-block picture
                                    // gets dProgPassesForObj 2 and dProgTotalPasses 5.
                                    progInfo.dProgPassesForObj++;
                                }
                                dProgTotalPasses++;
                                progInfo.dProgPassesForObj++;

                                progInfo.dProgTotalPasses = dProgTotalPasses;
                                progInfo.sFileName = fileInfo.sFileName;
                                ProgressList.add(progInfo);
                                FileList.add(fileInfo);
                            }
                        }

                        // Location pic
                        if (picList.get(iPicIndex).IsThereAPicForLocation) {
                            if (!picList.get(iPicIndex).LocationPicLocation.equals(strLocationPicLocation)) {

                                strLocationPicLocation = picList.get(iPicIndex).LocationPicLocation;

                                fileInfo = new FileInfo(externalPicFilesDir, picList.get(iPicIndex).LocationPicLocation);
                                File file = new File(fileInfo.Directory, fileInfo.sFileName);

                                String sLocationName = picList.get(iPicIndex).getLocationName();
                                fileInfo.CreateFormattedFileNameV2(sLocationName, null, fileInfo.LOCATION);
                                if (file.exists()) {
                                    progInfo = new ProgressInfo();
                                    progInfo.dProgPassesForObj = 0;
                                    fileInfo.lFileLen = file.length();

                                    //calculate how big this file is going to be.
                                    long lPasslen = fileInfo.lFileLen;
                                    while (lPasslen > iTransferBytes) {
                                        lPasslen = lPasslen - iTransferBytes;
                                        dProgTotalPasses++;
                                        progInfo.dProgPassesForObj++;
                                    }
                                    dProgTotalPasses++;
                                    progInfo.dProgPassesForObj++;

                                    progInfo.dProgTotalPasses = dProgTotalPasses;
                                    progInfo.sFileName = fileInfo.sFileName;
                                    ProgressList.add(progInfo);
                                    FileList.add(fileInfo);
                                }
                            }
                        }
                    }
                } else {

                    // This early exit skips the end-of-run code after the catch, so it re-enables
                    // the button and closes the socket itself.
                    bThreadRunning=false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            btnTransfer.setEnabled(true);
                        }
                    });
                    // The xml's progress entry added above is dropped, so the next transfer
                    // starts at 0.
                    synchronized (ProgressList) {
                        ProgressList.clear();
                        iProgressInfoIndex = 0;
                    }
                    socket.close();

                    return;

                }

                // Initialize the State sequence
                DMSClass.dmsParams myparms = new DMSClass.dmsParams(DMSClass.STATE_SEND_PROTOCOL, in, out);
                myparms.iTransferMaxBytes = iTransferBytes;
                Boolean bRetValue = false;

                // Steps run in ConnectionStep declaration order; each call receives the previous
                // step's bRetVal, and the first is given true.
                for (DMSClass.ConnectionStep step : DMSClass.ConnectionStep.values()) {
                    if (step == DMSClass.ConnectionStep.STATE_SEND_PROTOCOL) {
                        myparms = DMSClass.LoopAroundTcpMsg2(true, myparms);
                        bRetValue = myparms.bRetVal;
                    } else if (step == DMSClass.ConnectionStep.STATE_SEND_PASSWORD) {
                        myparms.iState = DMSClass.STATE_SEND_PASSWORD;
                        myparms.bRetVal = false;
                        myparms = DMSClass.LoopAroundTcpMsg2(bRetValue, myparms);
                        bRetValue = myparms.bRetVal;
                    } else if (step == DMSClass.ConnectionStep.STATE_SEND_FILE) {

                        // loop through all the files we need to send
                        for (int iFileInfoIdx = 0; iFileInfoIdx < FileList.size(); iFileInfoIdx++) {

                            //the progress listview
                            if (FileList.get(iFileInfoIdx).sFormattedFileName.equals("no")) {
                                sFileNameForProgress = FileList.get(iFileInfoIdx).sFileName;
                            } else {
                                sFileNameForProgress = FileList.get(iFileInfoIdx).sFormattedFileName;
                            }

                            // The posted line keeps this file's name; the field moves on to the
                            // next file before the UI thread may run it.
                            final String sSending = sFileNameForProgress;
                            mHandler.post(new Runnable() {
                                public void run() {
                                    meditTextTopProgressBar.setText("Processing: " + sSending);
                                    listItems.add(0, "Sending " + sSending);
                                    adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, listItems);
                                    lv.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            });

                            // Within one file, the steps follow the declaration order of
                            // DMSClass.FileStep: announce the file, send its blocks, then end the
                            // file.
                            for (DMSClass.FileStep fileStep : DMSClass.FileStep.values()) {
                                if (fileStep == DMSClass.FileStep.STATE_SEND_FILE) {

                                    // Directory, raw name and formatted name for this file go into
                                    // myparms before the announce call; the formatted name is
                                    // either the display name or "no".
                                    myparms.externalFilesDir = FileList.get(iFileInfoIdx).Directory;
                                    myparms.sFileName = FileList.get(iFileInfoIdx).sFileName;
                                    if (FileList.get(iFileInfoIdx).sFormattedFileName.equals("no")) {
                                        myparms.sFormattedFileName = "no";
                                    } else {
                                        myparms.sFormattedFileName = sFileNameForProgress;
                                    }

                                    myparms.iState = DMSClass.STATE_SEND_FILE;
                                    myparms.bRetVal = false;
                                    myparms = DMSClass.LoopAroundTcpMsg2(bRetValue, myparms);
                                    bRetValue = myparms.bRetVal;

                                } else if (fileStep == DMSClass.FileStep.STATE_FILE_TRANSFER) {

                                    myparms.iState = DMSClass.STATE_FILE_TRANSFER;
                                    // Block number and file pointer restart at 0 for every file,
                                    // and the frame is cleared before the first block.
                                    myparms.BlockSeqNum = 0;
                                    myparms.CurFilePointer = 0;
                                    myparms.frame = null;
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            mTopProgress.setProgress(0);
                                        }
                                    });

                                    // One call per block. The loop repeats while the call leaves
                                    // CurFilePointer nonzero, reports success and no cancel has
                                    // been raised, so it always runs at least once.
                                    do {
                                        myparms.bRetVal = false;
                                        myparms = DMSClass.LoopAroundTcpMsg2(bRetValue, myparms);

                                        myparms.frame = null;
                                        myparms.BlockSeqNum++;

                                        //update status screen
                                        dBlockProcessed++;
                                        // Overall percent across all files: 3 blocks done of a
                                        // 12-block total gives 25. The int cast when shown
                                        // truncates, so 2 of 3 shows 66.
                                        dProgressStatus = ((dBlockProcessed / dProgTotalPasses) * 100);

                                        // display the progress
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                mProgress.setProgress((int) dProgressStatus);
                                            }
                                        });


                                        // iProgressInfoIndex moves forward once per file, so this
                                        // relies on ProgressList entries lining up one-to-one with
                                        // FileList. Cancel may have emptied the list meanwhile.
                                        synchronized (ProgressList) {
                                            if (iProgressInfoIndex < ProgressList.size()) {
                                                ProgressInfo info = ProgressList.get(iProgressInfoIndex);
                                                info.dBlockProcessed++;
                                                ProgressList.get(iProgressInfoIndex).ProcessStatus();
                                            }
                                        }

                                        // The posted runnable keeps this file's index; the worker
                                        // moves on before the UI thread may run it.
                                        final int iIndex = iProgressInfoIndex;
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                synchronized (ProgressList) {
                                                    if (ProgressList.size() <= iIndex) {
                                                        return;
                                                    }
                                                    mTopProgress.setProgress(ProgressList.get(iIndex).GetProgressStatus());
                                                }
                                            }
                                        });

                                    } while ((myparms.CurFilePointer != 0) && (myparms.bRetVal) && (!bStopThread));

                                    // The last block's result is handed to the end-of-file step.
                                    bRetValue = myparms.bRetVal;
                                    // Moves to the next file's ProgressInfo, even after a cancel
                                    // or failed block.
                                    iProgressInfoIndex++;

                                } else if (fileStep == DMSClass.FileStep.STATE_FILE_TRANSFER_END) {

                                    myparms.iState = DMSClass.STATE_FILE_TRANSFER_END;

                                    myparms.bRetVal = false;
                                    myparms = DMSClass.LoopAroundTcpMsg2(bRetValue, myparms);
                                    bRetValue = myparms.bRetVal;

                                    // An error ends this file's steps; the check below then stops
                                    // the file loop.
                                    if (myparms.bError) {
                                        break;
                                    }
                                }
                            }

                            // Cancel also takes effect between files, so after it no further file
                            // is announced.
                            if (myparms.bError || bStopThread) {
                                break;
                            }
                        }
                    }

                    // The error is shown once and the connection steps stop; the socket is still
                    // closed after the loop.
                    if (myparms.bError && myparms.sErrorDesc != "") {
                        final String sError = myparms.sErrorDesc;
                        mHandler.post(new Runnable() {
                            public void run() {

                                meditTextTopProgressBar.setText(" ");
                                listItems.add(0, sError);
                                adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, listItems);
                                lv.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                            }
                        });
                        break;
                    }
                }
                // Reached after success, a cancel or a reported error.
                socket.close();
            } catch(IOException e){
                // Any IOException raised inside the try, such as a failed connect or a 30-second
                // read timeout, gets the same time-out message.
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    public void run() {

                        meditTextTopProgressBar.setText(" ");

                        listItems.add(0, "Time out closing connection...  ");
                        adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, listItems);
                        lv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }
                });
            }

            // Runs after success, error or an IOException, but not after the early return above.
            bThreadRunning = false;
            mHandler.post(new Runnable() {
                public void run() {
                    btnTransfer.setEnabled(true);
                }
            });

            // what do do when the thread is complete
            dProgressStatus = (bStopThread) ? 0 : 100;
            // dProgressStatus is 0 after a cancel and 100 otherwise, including after an error;
            // both runnables read the field when they run.
            mHandler.post(new Runnable() {
                public void run() {
                    mProgress.setProgress((int) dProgressStatus);
                }
            });
            mHandler.post(new Runnable() {
                public void run() {
                    mTopProgress.setProgress((int) dProgressStatus);
                }
            });
            // Emptied so a following transfer starts with no entries and index 0.
            synchronized (ProgressList) {
                ProgressList.clear();
                iProgressInfoIndex = 0;
            }

        }

    }
}
