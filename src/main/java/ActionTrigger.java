/**
 * Copies a trigger's settings from attributes into stats, then on each update tests two condition
 * sets against the player and live actor counts, and stores the result in the shared static phase.
 * The first set is all-of, over the stats pairs starting at 24, 26, 28 and 30. The second set is
 * any-of, over the pairs starting at 33, 35, 37 and 39, and it is tried only when the first set
 * fails. Any slot holding -1 is skipped. On a match, block flags are cleared and true is returned.
 * The trigger has no frames and cannot be hit.
 */
public final class ActionTrigger extends SpriteActor {

   /**
    * Reset to 0 at the start of every updateState, so it holds only the result of the trigger
    * evaluated last.
    */
   static byte phase;

   public final void init() {
      // 42 slots, of which only 19..40 are filled here; 23 and 32 are forced to 0.
      this.stats = new short[42];
      this.stats[19] = this.attributes[15];
      this.stats[20] = this.attributes[16];
      this.stats[21] = this.attributes[17];
      this.stats[22] = this.attributes[18];
      this.stats[23] = 0;
      this.stats[24] = this.attributes[19];
      // Scaled by 60000 / Game.timeScale, e.g. an attribute of 5 with timeScale 100 gives 3000;
      // results above 32767 wrap when cast to short.
      this.stats[25] = (short)(this.attributes[20] * 60000 / Game.timeScale);
      this.stats[26] = this.attributes[21];
      this.stats[27] = this.attributes[22];
      this.stats[28] = this.attributes[23];
      this.stats[29] = this.attributes[24];
      this.stats[30] = this.attributes[25];
      this.stats[31] = this.attributes[26];
      this.stats[32] = 0;
      this.stats[33] = this.attributes[27];
      this.stats[34] = (short)(this.attributes[28] * 60000 / Game.timeScale);
      this.stats[35] = this.attributes[29];
      this.stats[36] = this.attributes[30];
      this.stats[37] = this.attributes[31];
      this.stats[38] = this.attributes[32];
      this.stats[39] = this.attributes[33];
      this.stats[40] = this.attributes[34];
      this.clearFlags(16);
   }

   public final void onStateChanged() {}

   // All set conditions in stats 24..31 give phase 1; any set condition in stats 33..40 gives phase -1.
   public final boolean updateState() {
      phase = 0;
      int count;
      int i;
      if(0 != -1) {
         // A player carrying flag 8192 fails the all-of set here but makes the any-of set true at
         // once.
         boolean matched = true & !Game.player.hasFlag(8192);
         // With every primary slot unset, the set fails instead of matching vacuously.
         if(this.stats[24] == -1 && this.stats[26] == -1 && this.stats[28] == -1 && this.stats[30] == -1) {
            matched = false;
         }

         if(matched && this.stats[24] != -1) {
            // This check passes a constant 0 as its value, unlike the group checks, which pass a
            // count.
            matched &= Game.checkCondition(0, this.stats[24], this.stats[25]);
         }

         if(matched && this.stats[26] != -1) {
            count = 0;

            SpriteActor actor;
            // Counts actors in group 1 that exist and lack flag 8192; null slots are skipped.
            for(i = 0; i < Game.group1Count; ++i) {
               if((actor = Game.actors[Game.group1Ids[i]]) != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            matched &= Game.checkCondition(count, this.stats[26], this.stats[27]);
         }

         if(matched && this.stats[28] != -1) {
            count = 0;

            SpriteActor actor;
            for(i = 0; i < Game.group2Count; ++i) {
               if((actor = Game.actors[Game.group2Ids[i]]) != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            matched &= Game.checkCondition(count, this.stats[28], this.stats[29]);
         }

         if(matched && this.stats[30] != -1) {
            count = 0;

            SpriteActor actor;
            for(i = 0; i < Game.group3Count; ++i) {
               try {
                  if((actor = Game.actors[Game.group3Ids[i]]) != null && !actor.hasFlag(8192)) {
                     ++count;
                  }
               } catch (Exception e){
                  System.out.println("" + i + "");
               }
            }


            matched &= Game.checkCondition(count, this.stats[30], this.stats[31]);
         }

         // Returns before the any-of set is evaluated, so phase 1 takes priority.
         if(matched) {
            phase = 1;
            this.clearBlockFlags();
            return true;
         }
      }

      if(phase != 1) {
         boolean triggered;
         // triggered starts as the player's 8192 flag; once it is true, each later check is
         // skipped.
         if(!(triggered = false | Game.player.hasFlag(8192)) && this.stats[33] != -1) {
            triggered |= Game.checkCondition(0, this.stats[33], this.stats[34]);
         }

         if(!triggered && this.stats[35] != -1) {
            count = 0;

            SpriteActor actor;
            for(i = 0; i < Game.group1Count; ++i) {
               if((actor = Game.actors[Game.group1Ids[i]]) != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            triggered |= Game.checkCondition(count, this.stats[35], this.stats[36]);
         }

         if(!triggered && this.stats[37] != -1) {
            count = 0;

            SpriteActor actor;
            for(i = 0; i < Game.group2Count; ++i) {
               if((actor = Game.actors[Game.group2Ids[i]]) != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            triggered |= Game.checkCondition(count, this.stats[37], this.stats[38]);
         }

         if(!triggered && this.stats[39] != -1) {
            count = 0;

            SpriteActor actor;
            for(i = 0; i < Game.group3Count; ++i) {
               if((actor = Game.actors[Game.group3Ids[i]]) != null && !actor.hasFlag(8192)) {
                  ++count;
               }
            }

            triggered |= Game.checkCondition(count, this.stats[39], this.stats[40]);
         }

         
         
         // Any single passing check is enough for phase -1.
         if(triggered) {
            phase = -1;
            this.clearBlockFlags();
            return true;
         }
      }

      // Neither set held, so phase stays 0.
      return false;
   }

   public final byte[][] getFrames() {
      return null;
   }

   public final boolean canBeHit() {
      return false;
   }
}
