/*
 * Packs an entity type and the low 24 bits of an object id into a Color for picking, and unpacks
 * them from channel values given in R, G, B, A order; two helpers widen an int to unsigned.
 */
package com.melrilix.measurement;

public class PickingEncoder {

    Color color;
    int encodedValue;

    public Color encode(Entity.EntityTypes entityType, int objId) {
        color = new Color();

        int lowestByteMask = 0x00FF;
        int secondByteMask = 0xFF00;
        int thirdByteMask = 0xFF0000;
        // Integer.MAX_VALUE >> 7 is 0x00FFFFFF; e.g. id 0x01ABCDEF keeps 0xABCDEF, split as
        // G=0xAB, B=0xCD, A=0xEF.
        this.encodedValue = objId & (Integer.MAX_VALUE >> 7);

        color.setA(this.encodedValue & lowestByteMask);
        color.setB((this.encodedValue & secondByteMask) >> 8);
        color.setG((this.encodedValue & thirdByteMask) >> 16);
        color.setR(entityType.getValue());

        return color;
    }

    public int[] decode(int[] input) {
        int[] idAndType = new int[2];

        idAndType[0] = (input[1] << 16 | input[2] << 8 | input[3]);
        idAndType[1] = (input[0]);

        return idAndType;
    }

    public static long getUnsignedInt(int x) {
        return x & 0x00000000ffffffffL;
    }

    public long getUnsigned(int signed) {

        long unsigned;
        if (signed >= 0) {
            unsigned = signed;
        } else {
            unsigned = 4294967296L + signed;
        }
        return unsigned;
    }

}
