package subtle

import app.core.CoreManager
import app.holder.DataHolder
import points.ExtendedPoint
import java.math.BigInteger

/**
 * Field and group arithmetic for Ed25519. A field element mod p = 2^255 - 19 is a LongArray of 10
 * signed limbs; limb i weighs 2^OFFSETS[i] and is 26 bits wide at even i, 25 at odd i. add and
 * sub never carry; mult and square carry their result back into the limb widths.
 */
object Ed25519Math {

    private val OFFSETS = intArrayOf(0, 26, 51, 77, 102, 128, 153, 179, 204, 230)

    private val P: BigInteger = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19))

    /** The group order L = 2^252 + 27742317777372353535851937790883648493, little-endian. */
    @JvmField
    val ORDER: ByteArray = littleEndian(
        BigInteger.ONE.shiftLeft(252).add(BigInteger("27742317777372353535851937790883648493"))
    )

    fun load3(offset: Int, bytes: ByteArray): Long {
        return (bytes[offset].toLong() and 0xff) or ((bytes[offset + 1].toLong() and 0xff) shl 8) or
            ((bytes[offset + 2].toLong() and 0xff) shl 16)
    }

    fun load4(offset: Int, bytes: ByteArray): Long {
        return load3(offset, bytes) or ((bytes[offset + 3].toLong() and 0xff) shl 24)
    }

    private fun width(i: Int): Int {
        return if (i % 2 == 0) 26 else 25
    }

    /** 32 little-endian bytes to limbs; the top bit of byte 31 is left out. */
    fun fromBytes(bytes: ByteArray): LongArray {
        val out = LongArray(10)
        for (i in 0 until 10) {
            val start = OFFSETS[i] / 8
            var window = 0L
            for (k in 0 until 5) {
                if (start + k < 32) {
                    window = window or ((bytes[start + k].toLong() and 0xff) shl (8 * k))
                }
            }
            out[i] = (window ushr (OFFSETS[i] % 8)) and ((1L shl width(i)) - 1)
        }
        return out
    }

    /** The canonical 32-byte little-endian encoding of the value mod p. */
    fun toBytes(a: LongArray): ByteArray {
        var value = BigInteger.ZERO
        for (i in 0 until 10) {
            value = value.add(BigInteger.valueOf(a[i]).shiftLeft(OFFSETS[i]))
        }
        return littleEndian(value.mod(P))
    }

    internal fun littleEndian(value: BigInteger): ByteArray {
        val bigEndian = value.toByteArray()
        val out = ByteArray(32)
        for (i in 0 until minOf(32, bigEndian.size)) {
            out[i] = bigEndian[bigEndian.size - 1 - i]
        }
        return out
    }

    fun isNonZero(a: LongArray): Boolean {
        return toBytes(a).any { it.toInt() != 0 }
    }

    fun add(out: LongArray, a: LongArray, b: LongArray) {
        for (i in 0 until 10) {
            out[i] = a[i] + b[i]
        }
    }

    fun sub(out: LongArray, a: LongArray, b: LongArray) {
        for (i in 0 until 10) {
            out[i] = a[i] - b[i]
        }
    }

    /**
     * Carries every limb into its signed width (|even| <= 2^25, |odd| <= 2^24 up to the small
     * remainder that the second pass leaves in limb 0); 2^255 folds back as 19.
     */
    private fun carry(a: LongArray) {
        for (pass in 0 until 2) {
            for (i in 0 until 10) {
                val w = width(i)
                val c = (a[i] + (1L shl (w - 1))) shr w
                a[i] -= c shl w
                if (i == 9) {
                    a[0] += 19 * c
                } else {
                    a[i + 1] += c
                }
            }
        }
    }

    /**
     * out = a * b mod p. The inputs are carried first into copies, so out may alias either of
     * them and every product sum stays inside a Long.
     */
    fun mult(out: LongArray, a: LongArray, b: LongArray) {
        val x = a.copyOf()
        val y = b.copyOf()
        carry(x)
        carry(y)
        val product = LongArray(19)
        for (i in 0 until 10) {
            for (j in 0 until 10) {
                // Two odd limbs sit one bit above the offset of limb i + j.
                val term = x[i] * y[j]
                product[i + j] += if (i % 2 == 1 && j % 2 == 1) 2 * term else term
            }
        }
        // Limb k >= 10 weighs 2^255 times limb k - 10, and 2^255 = 19 mod p.
        for (k in 0 until 9) {
            product[k] += 19 * product[k + 10]
        }
        carry(product)
        System.arraycopy(product, 0, out, 0, 10)
    }

    fun square(out: LongArray, a: LongArray) {
        mult(out, a, a)
    }

    /**
     * Width-5 sliding-window recoding of the 256-bit little-endian scalar in bytes 0 to 31: digits
     * in {0, +-1, +-3, ..., +-15} whose sum of digit[i] * 2^i is the scalar.
     */
    fun slide(a: ByteArray): ByteArray {
        val r = ByteArray(256)
        for (i in 0 until 256) {
            r[i] = ((a[i shr 3].toInt() shr (i and 7)) and 1).toByte()
        }
        for (i in 0 until 256) {
            if (r[i].toInt() == 0) {
                continue
            }
            var b = 1
            while (b <= 6 && i + b < 256) {
                val next = r[i + b].toInt()
                if (next != 0) {
                    val shifted = next shl b
                    if (r[i] + shifted <= 15) {
                        r[i] = (r[i] + shifted).toByte()
                        r[i + b] = 0
                    } else if (r[i] - shifted >= -15) {
                        r[i] = (r[i] - shifted).toByte()
                        for (k in i + b until 256) {
                            if (r[k].toInt() == 0) {
                                r[k] = 1
                                break
                            }
                            r[k] = 0
                        }
                    } else {
                        break
                    }
                }
                b++
            }
        }
        return r
    }

    /** out = p + c in completed form: X/Z and Y/T of out are the affine x and y of the sum. */
    fun addCached(out: DataHolder, p: ExtendedPoint, c: CachedPoint?) {
        combine(out, p, c!!.yPlusX, c.yMinusX, c, false)
    }

    /** out = p - c in completed form. */
    fun subCached(out: DataHolder, p: ExtendedPoint, c: CachedPoint?) {
        combine(out, p, c!!.yMinusX, c.yPlusX, c, true)
    }

    private fun combine(out: DataHolder, p: ExtendedPoint, plus: LongArray, minus: LongArray, c: CachedPoint, negate: Boolean) {
        val x1 = p.xyz.first as LongArray
        val y1 = p.xyz.second as LongArray
        val z1 = p.xyz.third as LongArray
        val xyz = out.value as CoreManager
        val outX = xyz.first as LongArray
        val outY = xyz.second as LongArray
        val outZ = xyz.third as LongArray
        val outT = out.next as LongArray
        val a = LongArray(10)
        val b = LongArray(10)
        val t = LongArray(10)
        val d = LongArray(10)
        sub(a, y1, x1)
        mult(a, a, minus)
        add(b, y1, x1)
        mult(b, b, plus)
        mult(t, p.t, c.t2d)
        mult(d, z1, c.z)
        add(d, d, d)
        sub(outX, b, a)
        add(outY, b, a)
        if (negate) {
            sub(outZ, d, t)
            add(outT, d, t)
        } else {
            add(outZ, d, t)
            sub(outT, d, t)
        }
    }
}
