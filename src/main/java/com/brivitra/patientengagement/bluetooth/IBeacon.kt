/*
 * Parses a raw BLE scan record into an iBeacon identity and compares identities. parse passes the
 * record to splitSections, which cuts it into length-prefixed sections. It accepts only records of
 * exactly two sections whose first passes isValidPrefix. The second section goes to parseIBeacon,
 * which reads the UUID and, when present, the major and minor values through formatUuid and
 * bytesToInt. matches then compares a registered instance against a parsed one.
 */
package com.brivitra.patientengagement.bluetooth

import java.util.Locale

class IBeacon(private val uniqueId: String, private val uuid: String, private val major: Int?, private val minor: Int?) {
    fun getUniqueId(): String {
        return uniqueId
    }

    /**
     * The comparison is asymmetric: only the receiver's null major or minor acts as a wildcard, so
     * a UUID-only instance matches any major and minor, but not the reverse. UUIDs compare
     * case-insensitively, which covers the upper-case hex that formatUuid produces.
     */
    fun matches(other: IBeacon): Boolean {
        if (uuid.lowercase(Locale.ROOT) != other.uuid.lowercase(Locale.ROOT)) {
            return false
        }

        if (major != null && major != other.major) {
            return false
        }

        return minor == null || minor == other.minor
    }

    companion object {
        fun parse(scanRecord: ByteArray?): IBeacon? {
            var scanRecord = scanRecord
            if (scanRecord == null || scanRecord.isEmpty()) {
                return null
            }
            val sections: List<ByteArray?>? = splitSections(scanRecord)
            if (sections == null) {
                return null
            }

            if (sections.size != 2) {
                return null
            }

            if (!isValidPrefix(sections.get(0))) {
                return null
            }
            scanRecord = sections.get(1)
            return parseIBeacon(scanRecord)
        }

        private fun splitSections(scanRecord: ByteArray?): List<ByteArray?>? {
            if (scanRecord == null) {
                return null
            }

            //split up ByteArray into the constituent sections
            val result = ArrayList<ByteArray?>()
            var section: ByteArray? = null
            var pos = 0

            // Each section is a length byte followed by that many bytes. section is null while the
            // loop waits for the next length byte, and pos is the next write index. For example,
            // 02 01 06 becomes one 3-byte section.
            for (i in scanRecord.indices) {
                val b = scanRecord.get(i)
                if (section == null) {
                    val length = b.toInt()
                    //a length of 0 means there are no more sections
                    if (length == 0) {
                        break
                    }

                    //if there are less than length remaining bytes, handle as an error
                    if (i + length >= scanRecord.size) {
                        return null
                    }

                    //the section holds the length byte itself plus length more bytes
                    val maxLen: Int = length + 1
                    //a negative length breaks the data structure. Handle as an error
                    if (maxLen <= 0) {
                        return null
                    }

                    section = ByteArray(maxLen)
                    section[0] = b
                    pos = 1
                } else {
                    section[pos] = b
                    pos += 1
                    if (pos >= section.size) {
                        result.add(section)
                        pos = 0
                        section = null
                    }
                }
            }
            return result
        }

        private fun parseIBeacon(sectionBytes: ByteArray?): IBeacon? {
            // Byte 0 is the section length, byte 1 the AD type, and byte 5 the length of the
            // payload after it, which must fill the section exactly: a 27-byte section needs byte
            // 5 equal to 21.
            if (sectionBytes!!.size < 6) {
                return null
            }

            val adType = sectionBytes.get(1)
            if (adType.compareTo(0xFF.toByte()) != 0) {
                return null
            }

            val beaconLength = sectionBytes.get(5)
            if (beaconLength.toInt() != sectionBytes.size - 6) {
                return null
            }

            if (beaconLength < 16) {
                return null
            }

            val uuid = formatUuid(sectionBytes.copyOfRange(6, 22))
            if (uuid == null) {
                return null
            }

            // A payload of 16 to 19 bytes holds only the UUID, so major and minor stay null. With
            // 20 or more bytes, two big-endian 16-bit values follow at offsets 22 and 24. The UUID
            // also serves as the unique id.
            if (beaconLength < 20) {
                return IBeacon(uuid, uuid, null, null)
            }

            val major = bytesToInt(sectionBytes.copyOfRange(22, 24))
            val minor = bytesToInt(sectionBytes.copyOfRange(24, 26))
            return IBeacon(uuid, uuid, major, minor)
        }

        private fun bytesToInt(bytes: ByteArray): Int {
            // Two input bytes land in tmp[2] and tmp[3] and tmp[0] stays zero, so the result
            // ranges from 0 to 65535; for example, 01 02 gives 258.
            val tmp = ByteArray(4)
            //right-align the provided bytes in a 4-byte buffer
            for (i in bytes.indices) {
                tmp[tmp.size - bytes.size + i] = bytes[i]
            }

            //big-endian byte-to-integer conversion
            return (((tmp[0].toInt()) shl 24) or (((tmp[1].toInt()) and 0xff) shl 16) or (((tmp[2].toInt()) and 0xff) shl 8) or (((tmp[3].toInt()) and 0xff)))
        }

        private fun formatUuid(uuidBytes: ByteArray?): String? {
            if (uuidBytes!!.size != 16) {
                return null
            }

            //append each byte as hex, with the UUID's dash separators
            val builder = StringBuilder()
            for (i in 0..15) {
                val iStr: String = String.format("%02X", uuidBytes.get(i))
                builder.append(iStr)
                if (i == 3 || i == 5 || i == 7 || i == 9) {
                    builder.append("-")
                }
            }
            return builder.toString()
        }

        private fun isValidPrefix(prefix: ByteArray?): Boolean {
            // The first section must be exactly 3 bytes, with length byte 2 and type byte 1; its
            // third byte may hold any value.
            if (prefix!!.size != 3) {
                return false
            }

            if (prefix.get(0) != 2.toByte()) {
                return false
            }

            return (prefix.get(1) == 1.toByte())
        }
    }
}
