/*
 * Moves an actor each update using the speed in stats[2] and draws its animation frame with
 * overhead text. stats[2] starts as the sequence length and is replaced by the frame speed
 * whenever a frame finishes with a non-zero speed. The state in attribute 3 selects a frame
 * through frameTable, and the actor ignores hits.
 */
import javax.microedition.lcdui.Graphics;

public class Actor extends SpriteActor {

   /**
    * Maps states 0..14 to frames, skipping frame 9; any other state makes onStateChanged throw
    * ArrayIndexOutOfBoundsException.
    */
   private static short[][] frameTable = new short[][]{{(short)0}, {(short)1}, {(short)2}, {(short)3}, {(short)4}, {(short)5}, {(short)6}, {(short)7}, {(short)8}, {(short)10}, {(short)11}, {(short)12}, {(short)13}, {(short)14}, {(short)15}};

   public final void init() {
      this.stats = new short[19];
      this.stats[2] = (short)this.getSequenceLength();
   }

   public boolean updateState() {
      // Directions 0, 4 and 6 set attribute 16 to 1, and 1, 5 and 7 set it to 0; any other
      // direction keeps the previous value.
      switch(this.attributes[15]) {
      case 0:
      case 4:
      case 6:
         this.attributes[16] = 1;
         break;
      case 1:
      case 5:
      case 7:
         this.attributes[16] = 0;
		default:
			break;
      }

      if(this.isFrameDone() && this.getFrameSpeed() != 0) {
         this.stats[2] = (short)this.getFrameSpeed();
      }

      // Removed actors do not move, and updateState returns false on every path.
      if(this.checkRemoved()) {
         return false;
      } else {
         switch(this.attributes[3]) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
            this.onIdle();
		default:
			break;
         }

         return false;
      }
   }

   public void onStateChanged() {
      super.setFrame(frameTable[this.attributes[3]][0]);
   }

   public final boolean takeHit(SpriteActor other, int value) {
      return false;
   }

   public final void onIdle() {
      ++this.stateTimer;
      // The speed in stats[2] is passed as both movement amounts.
      this.move(this.attributes[15], this.stats[2], this.stats[2]);
   }

   public final boolean canBeHit() {
      return false;
   }

   public final byte[][] getFrames() {
      return null;
   }

   public void paint(Graphics g, int x, int y) {
      AnimatedSprite anim;
      if((anim = this.getAnimation()) == null) {
         return;
      }

      // Type flag 4 selects palette drawing; both branches pass the attribute 16 value chosen in
      // updateState.
      if(this.hasTypeFlag(4)) {
         anim.drawWithPalette(g, this.attributes[7], this.animFrames[0], x, y, this.attributes[16] == 1
         , null);
      } else {
         anim.drawParts(g, this.attributes[7], this.animFrames[0], x, y, this.attributes[16] == 1);
      }

      // Actors carrying flag 8192 skip the overhead popups, pending text and messages, which are
      // drawn 50 and 55 pixels above the position.
      if(!this.hasFlag(8192)) {
         this.drawPopups(g, x, y);
         this.drawPending(g, x, y - 50);
         this.drawMessages(g, x, y - 55);
      }

   }
}
