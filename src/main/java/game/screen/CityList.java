package game.screen;

/**
 * Holds a fixed list of city names.
 */
public class CityList {
   private String[] cityNames;

   public CityList() {
      this.cityNames = new String[]{"上海", "洛杉矶", "巴黎"};
   }

   /**
    * index must be in 0..getCount()-1, otherwise the array access throws.
    */
   public String getName(int index) {
      return this.cityNames[index];
   }

   public int getCount() {
      return this.cityNames.length;
   }
}
