package subtle

import java.math.BigInteger

/**
 * Curve constants of Ed25519 as field elements, and the odd multiples B, 3B, ..., 15B of the base
 * point in cached affine form for the verification ladder.
 */
object Ed25519Constants {

    private val P: BigInteger = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19))

    /** d = -121665 / 121666 mod p. */
    private val D_VALUE: BigInteger =
        BigInteger.valueOf(-121665).multiply(BigInteger.valueOf(121666).modInverse(P)).mod(P)

    @JvmField
    val D: LongArray = element(D_VALUE)

    @JvmField
    val D2: LongArray = element(D_VALUE.shiftLeft(1).mod(P))

    /** The square root of -1: 2^((p - 1) / 4) mod p. */
    @JvmField
    val SQRT_M1: LongArray = element(BigInteger.valueOf(2).modPow(P.subtract(BigInteger.ONE).shiftRight(2), P))

    @JvmField
    val BASE_POINTS: Array<CachedPoint> = basePoints()

    private fun element(value: BigInteger): LongArray {
        return Ed25519Math.fromBytes(Ed25519Math.littleEndian(value))
    }

    /**
     * Entry i is (2i + 1)B, from B with y = 4/5 and even x, added up in affine coordinates.
     */
    private fun basePoints(): Array<CachedPoint> {
        val by = BigInteger.valueOf(4).multiply(BigInteger.valueOf(5).modInverse(P)).mod(P)
        val bx = BigInteger("15112221349535400772501151409588531511454012693041857206046113283949847762202")
        val doubled = addAffine(bx, by, bx, by)
        var x = bx
        var y = by
        return Array(8) { i ->
            if (i > 0) {
                val sum = addAffine(x, y, doubled[0], doubled[1])
                x = sum[0]
                y = sum[1]
            }
            CachedPoint(
                element(y.add(x).mod(P)),
                element(y.subtract(x).mod(P)),
                element(BigInteger.ONE),
                element(D_VALUE.shiftLeft(1).multiply(x).multiply(y).mod(P))
            )
        }
    }

    /** Twisted Edwards addition for a = -1. */
    private fun addAffine(x1: BigInteger, y1: BigInteger, x2: BigInteger, y2: BigInteger): Array<BigInteger> {
        val dxy = D_VALUE.multiply(x1).multiply(x2).multiply(y1).multiply(y2).mod(P)
        val x = x1.multiply(y2).add(y1.multiply(x2)).multiply(BigInteger.ONE.add(dxy).modInverse(P)).mod(P)
        val y = y1.multiply(y2).add(x1.multiply(x2)).multiply(BigInteger.ONE.subtract(dxy).mod(P).modInverse(P)).mod(P)
        return arrayOf(x, y)
    }
}
