public class ValidationTable {
    // entries 18 and 19 are what GameMap.keyA and GameMap.keyB are compared with
    public static int[] checks = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 41286, 5153 };
}
