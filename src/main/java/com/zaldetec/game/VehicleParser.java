/*
 * Turns a text line "x1,y1,direction,axis,length" into a Vehicle with the given id. It derives the
 * vehicle's last cell and throws on malformed or out-of-range values.
 */
package com.zaldetec.game;

/**
 * Parses a vehicle.
 */
public class VehicleParser {

    /**
     *
     * @param s the string
     * @param id the id
     * @return a vehicle parsed from string {@code s}
     */
    public static Vehicle parse(String s, byte id) {
        try {
            Vehicle vehicle = new Vehicle();
            // Exactly five fields are needed; "1,2,1,0,3" gives x1=1, y1=2, direction 1, axis 0,
            // length 3.
            String[] fields = s.split(",");
            if (fields.length != 5)
                throw new Exception("2131492897" + fields.length);

            vehicle.id = id;
            // parseByte throws NumberFormatException for non-numbers or values outside -128..127,
            // and the catch below passes it on unchanged.
            vehicle.x1 = Byte.parseByte(fields[0]);
            vehicle.y1 = Byte.parseByte(fields[1]);
            vehicle.direction = Byte.parseByte(fields[2]);
            vehicle.axis = Byte.parseByte(fields[3]);
            vehicle.length = Byte.parseByte(fields[4]);

            if (vehicle.axis != 0
                    && vehicle.axis != 1) {
                throw new Exception("2131492898" + vehicle.axis);
            }

            // Direction 1 extends along x and 0 along y, so the example gives x2 = 1 + 3 - 1 = 3
            // and y2 = 2.
            if (vehicle.direction == 1) {
                vehicle.x2 = (byte) (vehicle.x1 + vehicle.length - 1);
                vehicle.y2 = vehicle.y1;
            } else if (vehicle.direction == 0) {
                vehicle.x2 = vehicle.x1;
                vehicle.y2 = (byte) (vehicle.y1 + vehicle.length - 1);
            } else {
                throw new Exception("2131492899 " + vehicle.direction);
            }

            if (!Board.inBounds(vehicle.x1, vehicle.y1))
                throw new Exception(2131492900 + vehicle.x1 + " "
                        + vehicle.y1);

            if (!Board.inBounds(vehicle.x2, vehicle.y2))
                throw new Exception("2131492901" + s + "         "
                        + vehicle.x1 + " " + vehicle.y1 + " "
                        + vehicle.direction + " " + vehicle.length + "  "
                        + vehicle.x2 + " " + vehicle.y2);

            return vehicle;
        } catch (Throwable t) {
            // Every failure, including the checked Exceptions above, leaves through rethrow
            // unchanged and unwrapped.
            throw rethrow(t);
        }
    }

    /**
     * The cast to T is erased at runtime, so t is thrown as itself and callers need not declare
     * it. The return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
