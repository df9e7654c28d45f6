/*
 * Tests MainActivity's audio channels from the Dart side through DartSide, with Robolectric's
 * shadow AudioManager supplying devices and recording the routing state. The method channel lists
 * devices, selects an input or output and reports the selected output; the event channel reports
 * device changes. Some calls run with SDK_INT lowered to reach older-API paths. Event tests idle
 * the main looper before checking.
 */
package com.jaldenex.synx

import android.content.Context
import android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO
import android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
import android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
import android.media.AudioDeviceInfo.TYPE_HDMI
import android.media.AudioDeviceInfo.TYPE_USB_HEADSET
import android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET
import android.media.AudioManager
import android.os.Build
import android.os.Looper
import com.jaldenex.synx.DartSide.Companion.builtinMic
import com.jaldenex.synx.DartSide.Companion.device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val audioManager = RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val devices = shadowOf(audioManager)

    /** Inputs: mic 0, HDMI 1 (unsupported), wired headset 2; outputs: earpiece 0, HDMI 1, speaker 2, bluetooth 3. */
    private fun launch(): DartSide {
        devices.setInputDevices(listOf(builtinMic(), device(TYPE_HDMI), device(TYPE_WIRED_HEADSET)))
        devices.setOutputDevices(listOf(device(TYPE_BUILTIN_EARPIECE), device(TYPE_HDMI),
            device(TYPE_BUILTIN_SPEAKER), device(TYPE_BLUETOOTH_SCO)))
        return DartSide.launch()
    }

    /**
     * One expected enumerateDevices entry; facing is empty in all of them.
     */
    private fun entry(label: String, deviceId: String, groupId: String, kind: String) =
        mapOf("label" to label, "deviceId" to deviceId, "groupId" to groupId, "facing" to "", "kind" to kind)

    private fun withSdk(sdk: Int, block: () -> Unit) {
        val real = Build.VERSION.SDK_INT
        // Reflection lowers the static SDK_INT so version checks take the older path; finally
        // restores it even if the block fails, which keeps later tests at the real level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        try { block() } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", real) }
    }

    @Test
    fun enumerateDevicesListsSupportedInputsThenOutputsWithLabelsAndGroups() {
        // deviceId is the position in the full list, so HDMI's unsupported slot 1 leaves inputs 0
        // and 2 and outputs 0, 2 and 3. Each groupId equals the device's AudioDeviceInfo type,
        // such as 15 for TYPE_BUILTIN_MIC.
        assertEquals(listOf(
            entry("Built-in Microphone (0)", "0", "15", "audioinput"),
            entry("Wired Headset (robolectric)", "2", "3", "audioinput"),
            entry("Phone", "0", "1", "audiooutput"),
            entry("Speaker", "2", "2", "audiooutput"),
            entry("robolectric", "3", "7", "audiooutput"),
        ), launch().call("enumerateDevices"))
    }

    @Test
    fun enumerateDevicesBelowApi23ListsOnePlaceholderInput() {
        val dart = launch()
        // Launch ran at the real level; only this call sees 22, and it gets one fixed input entry
        // with no groupId.
        withSdk(22) {
            assertEquals(listOf(mapOf("label" to "Audio", "deviceId" to "audio-1", "facing" to "", "kind" to "audioinput")),
                dart.call("enumerateDevices"))
        }
    }

    @Test
    fun selectAudioOutputRoutesSetsTheCommunicationDeviceAndStoresTheId() {
        val dart = launch()
        assertEquals("0", dart.call("getSelectedAudioOutput"))

        // Id 2 is the speaker, so speakerphone turns on and the speaker becomes the communication
        // device.
        assertEquals(true, dart.call("selectAudioOutput", mapOf("deviceId" to "2")))
        assertTrue(audioManager.isSpeakerphoneOn)
        assertEquals(TYPE_BUILTIN_SPEAKER, audioManager.communicationDevice!!.type)
        assertEquals("2", dart.call("getSelectedAudioOutput"))

        // Id 3, bluetooth, turns SCO on and speakerphone off; id 0, the earpiece, then turns both
        // off.
        dart.call("selectAudioOutput", mapOf("deviceId" to "3"))
        assertFalse(audioManager.isSpeakerphoneOn)
        assertTrue(audioManager.isBluetoothScoOn)
        dart.call("selectAudioOutput", mapOf("deviceId" to "0"))
        assertFalse(audioManager.isSpeakerphoneOn || audioManager.isBluetoothScoOn)
        assertEquals("0", dart.call("getSelectedAudioOutput"))
    }

    @Test
    fun selectionWithoutAMatchingDeviceChangesNothing() {
        val dart = launch()
        // With no deviceId, from an empty map or from null arguments, the call answers false. Id 9
        // matches no device yet answers true, and the checks below find nothing routed.
        assertEquals(false, dart.call("selectAudioOutput", mapOf()))
        assertEquals(true, dart.call("selectAudioOutput", mapOf("deviceId" to "9")))
        assertEquals(false, dart.call("selectAudioInput", null))
        assertEquals(true, dart.call("selectAudioInput", mapOf("deviceId" to "9")))
        assertFalse(audioManager.isSpeakerphoneOn)
        assertNull(audioManager.communicationDevice)
        assertEquals("0", dart.call("getSelectedAudioOutput"))
    }

    @Test
    fun aDeviceWithAnAddressIsIdentifiedByIt() {
        // A non-blank address replaces the position as deviceId everywhere: in the listing, in
        // selection and in the selected output.
        devices.setOutputDevices(listOf(device(TYPE_USB_HEADSET, "usb-1")))
        val dart = DartSide.launch()
        assertEquals(listOf(entry("Headset", "usb-1", "22", "audiooutput")), dart.call("enumerateDevices"))
        dart.call("selectAudioOutput", mapOf("deviceId" to "usb-1"))
        assertEquals("usb-1", audioManager.communicationDevice!!.address)
        assertEquals("usb-1", dart.call("getSelectedAudioOutput"))
    }

    @Test
    fun selectAudioInputSetsTheOutputOfTheSameDeviceAsCommunicationDevice() {
        val headsetOutput = device(TYPE_WIRED_HEADSET)
        devices.setInputDevices(listOf(device(TYPE_WIRED_HEADSET)))
        devices.setOutputDevices(listOf(device(TYPE_BUILTIN_SPEAKER), headsetOutput))
        // Input 0 is a wired headset, so the wired-headset output, not the speaker listed first,
        // becomes the communication device.
        assertEquals(true, DartSide.launch().call("selectAudioInput", mapOf("deviceId" to "0")))
        assertSame(headsetOutput, audioManager.communicationDevice)
    }

    @Test
    fun selectAudioInputBelowApi31RoutesThroughAudioSwitchManager() {
        val dart = launch()
        // The inputs change after launch, yet the call finds the device at id 0, so the lists are
        // read on each call.
        devices.setInputDevices(listOf(device(TYPE_BLUETOOTH_SCO)))
        // Below 31, where setCommunicationDevice does not exist, routing goes through
        // AudioSwitchManager: SCO turns on and no communication device is set.
        withSdk(30) { dart.call("selectAudioInput", mapOf("deviceId" to "0")) }
        assertTrue(audioManager.isBluetoothScoOn)
        assertNull(audioManager.communicationDevice)
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        assertEquals(DartSide.NotImplemented, launch().call("getUserMedia"))
    }

    @Test
    fun eachDeviceAddedOrRemovedSendsOneEventWhileListening() {
        val dart = launch()
        dart.listen()
        val headset = device(TYPE_WIRED_HEADSET)
        // true asks the shadow to notify the registered device callbacks.
        devices.addOutputDevice(headset, true)
        devices.removeOutputDevice(headset, true)
        // Runs the queued main-looper work that delivers events; the add and the remove yield one
        // onDeviceChange event each.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(mapOf("event" to "onDeviceChange"), mapOf("event" to "onDeviceChange")), dart.events)
    }

    @Test
    fun eventsBeforeListeningOrAfterCancelAreDropped() {
        val dart = launch()
        // With no listener yet, this change's event is dropped and is not replayed once listening
        // starts; after cancel, changes send nothing either.
        devices.addOutputDevice(device(TYPE_WIRED_HEADSET), true)
        shadowOf(Looper.getMainLooper()).idle()
        dart.listen()
        dart.cancel()
        devices.addOutputDevice(device(TYPE_USB_HEADSET), true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any?>(), dart.events)
    }

    @Test
    fun aDestroyedActivityNoLongerReceivesDeviceChanges() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dart = DartSide(activity.get())
        dart.listen()
        // After destroy, a device change sends no event even though the sink never cancelled.
        activity.pause().stop().destroy()
        devices.addOutputDevice(device(TYPE_WIRED_HEADSET), true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any?>(), dart.events)
    }
}
