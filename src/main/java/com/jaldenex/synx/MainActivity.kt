/*
 * Exposes audio device listing and selection to Dart over a method channel, and hooks the
 * device-change listener to the audio manager. configureFlutterEngine wires the channel to
 * handleMethodCall and registers the listener, and onDestroy unregisters it. enumerateDevices
 * hands out device IDs. selectAudioInput and selectAudioOutput resolve those IDs later by
 * recomputing them from a fresh device list. An output selection is cached in selectedAudioOutput,
 * which getSelectedAudioOutput returns unless Android reports a communication device with a
 * non-blank address.
 */
package com.jaldenex.synx

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import com.cloudwebrtc.webrtc.audio.AudioDeviceKind
import com.cloudwebrtc.webrtc.audio.AudioSwitchManager
import com.cloudwebrtc.webrtc.utils.ConstraintsArray
import com.cloudwebrtc.webrtc.utils.ConstraintsMap
import io.flutter.Log
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterFragmentActivity() {
    /**
     * The Dart side must open a method channel with exactly this name; it differs in case and path
     * from the listener's event channel name.
     */
    private val channel = "synx.synxconnect.com/AudioManager"
    /**
     * Holds the ID of the last output picked through selectAudioOutput. The "0" start value has
     * the form of an index ID, so it names the first output in the list when that device has no
     * address.
     */
    private var selectedAudioOutput = "0"
    /**
     * Kept so onDestroy can unregister the same instance that configureFlutterEngine registered.
     */
    private var audioDeviceCallback: AudioDeviceChangeListener? = null

    /**
     * Dispatches by method name and replies once through result in each branch; unknown names get
     * notImplemented, which Dart sees as a MissingPluginException.
     */
    private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "enumerateDevices" -> enumerateDevices(result)
            "getSelectedAudioOutput" -> getSelectedAudioOutput(result)
            "selectAudioInput" -> {
                val deviceId = call.argument<String>("deviceId")

                // The reply only reports whether a deviceId argument was present; it is true even
                // when no device matches, because the select methods return nothing.
                val success = deviceId != null
                if (success) selectAudioInput(deviceId)
                result.success(success)
            }
            "selectAudioOutput" -> {
                val deviceId = call.argument<String>("deviceId")

                // Same reply rule as for input selection above.
                val success = deviceId != null
                if (success) selectAudioOutput(deviceId)
                result.success(success)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Builds maps with label, deviceId, groupId, facing and kind keys, inputs first and then
     * outputs, and replies with them as a plain list.
     */
    private fun enumerateDevices(result: MethodChannel.Result) {
        val deviceArray = ConstraintsArray()
        // AudioManager.getDevices needs API 23, so older versions get one fixed input entry and no
        // outputs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val info = ConstraintsMap()
            info.putString("label", "Audio")
            info.putString("deviceId", "audio-1")
            info.putString("facing", "")
            info.putString("kind", "audioinput")
            deviceArray.pushMap(info)
        } else {
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

            // The IDs built here are matched again by selectAudioInput and selectAudioOutput,
            // which recompute them the same way, so all three rules must stay identical. An index
            // ID counts every input, skipped types included, and only holds while the device list
            // is unchanged.
            val inputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)
            // Example: inputs [built-in mic, an unsupported type, USB device], none with an
            // address, give the IDs "0" and "2", because the skipped device still uses index 1.
            for (i in inputDevices.indices) {
                val deviceInfo = inputDevices[i]
                val isSupportedInputDevice = deviceInfo.type == AudioDeviceInfo.TYPE_BUILTIN_MIC ||
                    deviceInfo.type == AudioDeviceInfo.TYPE_USB_DEVICE ||
                    deviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    deviceInfo.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                    deviceInfo.type == AudioDeviceInfo.TYPE_USB_HEADSET
                if (isSupportedInputDevice) {
                    // Keeps the low 8 bits of the type constant, so smaller type values pass
                    // unchanged and a value of 300 would give 44; an input and an output of the
                    // same type share a group.
                    val groupId = (deviceInfo.type and 0xff)
                    // The product name is only a starting value; the type branches below replace
                    // it for each supported input type.
                    var label: String? = deviceInfo.productName.toString()
                    // Devices without a usable address are identified by their index.
                    val deviceId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !deviceInfo.address.isBlank()) {
                        deviceInfo.address
                    } else {
                        i.toString()
                    }
                    if (deviceInfo.type == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                        // The built-in mic is the only input labelled with its ID instead of its
                        // product name.
                        label = "Built-in Microphone (" + deviceId + ')'
                    } else if (deviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        label = "Wired Headset (" + deviceInfo.productName + ')'
                    } else if (deviceInfo.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                        label = "Bluetooth (" + deviceInfo.productName + ')'
                    } else if (deviceInfo.type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                        label = "USB Device (" + deviceInfo.productName + ')'
                    } else if (deviceInfo.type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                        label = "USB Headset (" + deviceInfo.productName + ')'
                    }
                    val info = ConstraintsMap()
                    info.putString("label", label)
                    info.putString("deviceId", deviceId)
                    info.putString("groupId", "" + groupId)
                    info.putString("facing", "")
                    info.putString("kind", "audioinput")
                    deviceArray.pushMap(info)
                }
            }
            
            // Outputs are indexed separately from inputs, so an input and an output can both get
            // ID "0". This works because each select method searches only its own direction.
            val outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            for (i in outputDevices.indices) {
                val deviceInfo = outputDevices[i]
                val isSupportedOutputDevice = deviceInfo.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE ||
                    deviceInfo.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER ||
                    deviceInfo.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                    deviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    deviceInfo.type == AudioDeviceInfo.TYPE_USB_DEVICE ||
                    deviceInfo.type == AudioDeviceInfo.TYPE_USB_HEADSET
                if (isSupportedOutputDevice) {
                    val groupId = (deviceInfo.type and 0xff)
                    var label: String? = deviceInfo.productName.toString()
                    // Same ID rule as the input loop; selectAudioOutput depends on it matching.
                    val deviceId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !deviceInfo.address.isBlank()) {
                        deviceInfo.address
                    } else {
                        i.toString()
                    }
                    // Bluetooth and USB outputs keep their product name. Earpiece, speaker and
                    // both headset kinds get fixed labels, so a wired headset and a USB headset
                    // are both listed as "Headset" and differ only by deviceId.
                    if (deviceInfo.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                        label = "Phone"
                    } else if (deviceInfo.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                        label = "Speaker"
                    } else if (deviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        label = "Headset"
                    } else if (deviceInfo.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                        label = deviceInfo.productName.toString()
                    } else if (deviceInfo.type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                        label = deviceInfo.productName.toString()
                    } else if (deviceInfo.type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                        label = "Headset"
                    }
                    val info = ConstraintsMap()
                    info.putString("label", label)
                    info.putString("deviceId", deviceId)
                    info.putString("groupId", "" + groupId)
                    info.putString("facing", "")
                    info.putString("kind", "audiooutput")
                    deviceArray.pushMap(info)
                }
            }
        }
        // On API 23 and up the list is empty when no supported device is attached.
        result.success(deviceArray.toArrayList())
    }

    /**
     * On API 31 and up, a communication device with a non-blank address replaces the cached value.
     * Below that, or with a blank address, the ID from the last selectAudioOutput is returned, or
     * "0" if none was made. Example: after selecting "1", an API 31 device whose communication
     * device has an address reports that address instead.
     */
    private fun getSelectedAudioOutput(result: MethodChannel.Result) {
        var outputId = selectedAudioOutput

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val device = audioManager.communicationDevice
                if (device != null && !device.address.isBlank()) {
                    outputId = device.address
                }
            }
        }

        result.success(outputId)
    }

    /**
     * Resolves the ID by recomputing enumerateDevices' input IDs over a fresh list. The first
     * match wins, and later devices with the same ID are ignored; if nothing matches, routing
     * stays unchanged.
     */
    private fun selectAudioInput(deviceAddress: String) {
        Log.d("SynXNative", "selectAudioInput(${deviceAddress})")
        val audioManager = applicationContext.getSystemService(AUDIO_SERVICE) as AudioManager
        val inputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)
        Log.d("SynXNative", "found ${inputDevices.size} devices")
        for (i in inputDevices.indices) {
            val device = inputDevices[i]
            val deviceId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !device.address.isBlank()) {
                device.address
            } else {
                i.toString()
            }
            Log.d("SynXNative", "found device at ${deviceId}")
            if (deviceId == deviceAddress) {
                Log.d("SynXNative", "address match for type ${device.type}")

                // Below API 31 an input is routed by choosing the output kind of the same family
                // in AudioSwitchManager; the built-in mic has no branch, so choosing it does
                // nothing.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    when(device.type) {
                        AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> 
                            AudioSwitchManager.instance.selectAudioOutput(AudioDeviceKind.BLUETOOTH)
                        AudioDeviceInfo.TYPE_WIRED_HEADSET -> 
                            AudioSwitchManager.instance.selectAudioOutput(AudioDeviceKind.WIRED_HEADSET)
                        AudioDeviceInfo.TYPE_USB_HEADSET -> 
                            AudioSwitchManager.instance.selectAudioOutput(AudioDeviceKind.WIRED_HEADSET)
                        AudioDeviceInfo.TYPE_USB_DEVICE -> 
                            AudioSwitchManager.instance.selectAudioOutput(AudioDeviceKind.WIRED_HEADSET)
                    }
                } else {
                    // Only outputs can be communication devices, so the output of the same type
                    // and address is set; an input without one, such as the built-in microphone,
                    // changes nothing.
                    audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                        .firstOrNull { it.type == device.type && it.address == device.address }
                        ?.let { audioManager.setCommunicationDevice(it) }
                }
                break
            }
        }
    }

    /**
     * Uses the same ID matching as selectAudioInput. The cache is updated only for a type handled
     * below, or on API 31 and up for any match, because that branch sets whatever output was found
     * as the communication device.
     */
    private fun selectAudioOutput(deviceAddress: String) {
        Log.d("SynXNative", "selectAudioOutput(${deviceAddress})")
        val audioManager = applicationContext.getSystemService(AUDIO_SERVICE) as AudioManager
        val outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        Log.d("SynXNative", "found ${outputDevices.size} devices")
        for (i in outputDevices.indices) {
            val device = outputDevices[i]
            val deviceId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !device.address.isBlank()) {
                device.address
            } else {
                i.toString()
            }
            Log.d("SynXNative", "found device at ${deviceId}")
            if (deviceId == deviceAddress) {
                Log.d("SynXNative", "address match for type ${device.type}")
                // USB headsets and USB devices both map to the WIRED_HEADSET kind, since no
                // separate USB kind is used here.
                when(device.type) {
                    AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> {
                        selectedAudioOutput = deviceAddress
                        AudioSwitchManager.instance.selectAudioOutput(AudioDeviceKind.EARPIECE)
                    }
                    AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> {
                        selectedAudioOutput = deviceAddress
                        AudioSwitchManager.instance.selectAudioOutput(AudioDeviceKind.SPEAKER)
                    }
                    AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> {
                        selectedAudioOutput = deviceAddress
                        AudioSwitchManager.instance.selectAudioOutput(AudioDeviceKind.BLUETOOTH)
                    }
                    AudioDeviceInfo.TYPE_WIRED_HEADSET -> {
                        selectedAudioOutput = deviceAddress
                        AudioSwitchManager.instance.selectAudioOutput(AudioDeviceKind.WIRED_HEADSET)
                    }
                    AudioDeviceInfo.TYPE_USB_HEADSET -> {
                        selectedAudioOutput = deviceAddress
                        AudioSwitchManager.instance.selectAudioOutput(AudioDeviceKind.WIRED_HEADSET)
                    }
                    AudioDeviceInfo.TYPE_USB_DEVICE -> {
                        selectedAudioOutput = deviceAddress
                        AudioSwitchManager.instance.selectAudioOutput(AudioDeviceKind.WIRED_HEADSET)
                    }
                }
                // On API 31 and up the kind selection above is followed by setCommunicationDevice
                // with the exact device, so one of two USB outputs can be told apart.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    selectedAudioOutput = deviceAddress
                    audioManager.setCommunicationDevice(device)
                }
                break
            }
        }
    }

    /**
     * Registers the generated plugins, then routes the method channel to handleMethodCall, then
     * registers the device-change listener; with a null handler, Android delivers its callbacks on
     * the main looper.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        val methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channel)
        methodChannel.setMethodCallHandler { call, result -> handleMethodCall(call, result) }

        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        val audioDeviceCallback = AudioDeviceChangeListener(flutterEngine)
        this.audioDeviceCallback = audioDeviceCallback
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, null)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy; if configureFlutterEngine never ran, the field is
        // null and nothing is unregistered.
        audioDeviceCallback?.let { (getSystemService(AUDIO_SERVICE) as AudioManager).unregisterAudioDeviceCallback(it) }
        super.onDestroy()
    }
}
