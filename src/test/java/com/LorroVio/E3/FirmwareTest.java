/*
 * Robolectric tests for the band firmware upgrade. The backend offers a named image that the app
 * downloads after a dialog. The user then confirms the upgrade, and the Band collects the blocks
 * the app writes. The tests cover a full run, a band on image B that is first switched to A and
 * reconnected, a link lost midway with a one-time retry offer, and an offer made on reconnect when
 * a newer version is already stored. Success is checked against the screen's status text, the
 * received bytes and the band's version string.
 */
package com.LorroVio.E3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.dalbevan.activity.MainActivity;
import com.dalbevan.bluetooth.BluetoothLeService;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** Job 19: the band's firmware upgrade, from the version check to the last block. */
public class FirmwareTest extends AppTest {

    /** An image B of 1.25: header (version word, length in words, uid) and 16 blocks. */
    static byte[] image() {
        // Fills 256 bytes with i*7 cut to a byte, so the 16 blocks of 16 bytes differ and a
        // misplaced block would show in assertArrayEquals.
        byte[] image = new byte[256];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        // 125 * 2 + 1 = 251, stored little-endian: 251 at byte 4 and 0 at byte 5.
        int ver = 125 * 2 + 1;
        image[4] = (byte) ver;
        image[5] = (byte) (ver >> 8);
        // The length field, 64 in little-endian order across bytes 6 and 7.
        image[6] = 64;
        image[7] = 0;
        return image;
    }

    /** Opens the upgrade from the settings menu, lets the app find and download 1.25, and starts it. */
    Activity startUpgrade() throws Exception {
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setModel("SM-N7508V");
        // The file name carries version 1.25, which the download dialog quotes.
        backend.setFirmware("E3-lis3dh-ImgB-1.25-20150101.bin", image());
        useOffline();
        MainActivity main = connectBand();
        // Opens settings, then about, then the new-version entry, which starts the upgrade screen.
        click(main, R.id.image_set);
        click(main, R.id.layout_about);
        click(main, R.id.layout_new);
        final Activity update = next();
        // The version check runs in the background, so the download dialog appears later.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertEquals("New firmware 1.25 is available. Download it now?",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // The negative button accepts the download on this dialog.
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The button reads "Upgrade" only once the download has finished.
                return text(update, R.id.btn_up_updata).equals("Upgrade");
            }
        });
        click(update, R.id.btn_up_updata);
        // The positive button confirms the upgrade warning and starts sending blocks.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        return update;
    }

    Callable<Boolean> complete(final Activity update) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text(update, R.id.tv_status_update).equals("Upgrade complete");
            }
        };
    }

    @Test
    public void upgradeRunsFromTheVersionCheckToTheLastBlock() throws Exception {
        Activity update = startUpgrade();
        waitFor(complete(update));
        assertEquals("Your band now has the latest firmware",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Every byte of the image must arrive in order.
        assertArrayEquals(image(), band.received.toByteArray());
        assertEquals("1.25B", band.version);
    }

    @Test
    public void aBandRunningImageBIsDestroyedFirstAndReconnected() throws Exception {
        // Starting on 1.24B, the app first switches the band to A, which drops the link. The band
        // has to advertise again before the transfer can go on.
        band.version = "1.24B";
        final Activity update = startUpgrade();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BluetoothLeService.BLE_STATE == -1;
            }
        });
        assertEquals("1.24A", band.version);
        band.advertise();
        waitFor(complete(update));
        assertArrayEquals(image(), band.received.toByteArray());
    }

    @Test
    public void aBandThatDropsTheLinkMidwayIsSearchedForAndReported() throws Exception {
        // The link drops after 5 blocks, so 5 × 16 = 80 bytes are received (256 bytes over 16
        // blocks).
        band.dropAfterBlocks = 5;
        Activity update = startUpgrade();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BluetoothLeService.BLE_STATE == -1;
            }
        });
        // Moves the clock past the 5-second search, which then reports that the band was not
        // found.
        idleFor(5000);
        assertEquals("Band not found", toast());
        assertEquals(5 * 16, band.received.size());
        // the button offers the upgrade again
        click(update, R.id.btn_up_updata);
        // The retry shows the same warning dialog as the first attempt.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(update.getString(R.string.update_warn),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1.24A", band.version);
        // the upgrade's clock runs out and the app offers to try again later
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && "Please try again".equals(
                        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
            }
        });
        // once, not again with every tick of the clock
        Thread.sleep(2500);
        // The 2.5-second real sleep lets the upgrade's timer tick several times, and idle() runs
        // whatever those ticks posted.
        idle();
        int offers = 0;
        // Counts every dialog shown with that message; exactly one is expected.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            offers += d instanceof AlertDialog && "Please try again".equals(
                    String.valueOf(shadowOf((AlertDialog) d).getMessage())) ? 1 : 0;
        }
        assertEquals(1, offers);
        // Accepting the offer closes the upgrade screen.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(update.isFinishing());
    }

    @Test
    public void aDownloadedNewerFirmwareIsOfferedWhenTheBandConnects() throws Exception {
        // Stores 1.25 as the downloaded firmware version before the band connects.
        app.getSharedPreferences("FIRMWARE", 0).edit().putString("firm_ver", "1.25").commit();
        useOffline();
        connectBand();
        Activity connection = start(com.dalbevan.activity.ConnectionActivity.class);
        // Drops and restores the link, so the connection event that triggers the offer fires while
        // ConnectionActivity is showing.
        band.dropLink();
        click(connection, R.id.connected_connection);
        band.advertise();
        idle();
        assertEquals("New firmware available. Update now?",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // Accepting the offer opens UpDataActivity.
        assertEquals("UpDataActivity", nextStarted());
    }
}
