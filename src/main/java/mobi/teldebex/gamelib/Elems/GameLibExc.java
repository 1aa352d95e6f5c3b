/*
 * Unchecked exception whose message is "PLACE:[classId,placeId]", optionally followed by ": " and
 * a text, locating where it was raised.
 */
package mobi.teldebex.gamelib.Elems;

public class GameLibExc extends RuntimeException {
    public GameLibExc(int classId, int placeId) {
        super(createPlaceDiscr(classId, placeId));
    }
    public GameLibExc(int classId, int placeId, String msg) {
        super(createPlaceDiscr(classId, placeId) + ": " + msg);
    }
    public static String createPlaceDiscr(int classId, int placId) {
        return "PLACE:[" + classId + "," + placId + "]";
    }
}
