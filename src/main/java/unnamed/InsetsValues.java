/*
 * Immutable value holding four integer insets, with field-by-field equality, hashing and a
 * readable toString.
 */
package unnamed;

public final /* data */ class InsetsValues {
   public final int left;
   public final int top;
   public final int right;
   public final int bottom;

   public InsetsValues(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }

   /**
    * Equal only when all four sides match.
    */
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof InsetsValues)) {
         return false;
      } else {
         InsetsValues other = (InsetsValues)o;
         if (this.left != other.left) {
            return false;
         } else if (this.top != other.top) {
            return false;
         } else if (this.right != other.right) {
            return false;
         } else {
            return this.bottom == other.bottom;
         }
      }
   }

   /**
    * Folds the sides with multiplier 31 in left, top, right, bottom order. For (1,2,3,4) this
    * gives ((1*31+2)*31+3)*31+4 = 31810. Large values wrap around silently in int arithmetic.
    */
   public int hashCode() {
      return ((this.left * 31 + this.top) * 31 + this.right) * 31 + this.bottom;
   }

   /**
    * Produces text such as InsetsValues(left=1, top=2, right=3, bottom=4).
    */
   public String toString() {
      StringBuilder builder = (new StringBuilder("InsetsValues(left=")).append(this.left).append(", top=").append(this.top).append(", right=").append(this.right).append(", bottom=");
      builder.append(this.bottom).append(')');
      return builder.toString();
   }
}
