package arrays

import android.media.AudioDeviceInfo

object DeviceArrays {
    /**
     * How many devices the array holds, for log lines such as "found 3 devices".
     */
    fun summarize(devices: Array<AudioDeviceInfo>): Int = devices.size
}
