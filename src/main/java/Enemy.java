/*
 * Runs one enemy each tick. updateState either steps a scripted patrol or runs a chain of checks
 * that picks one timed behaviour (pursue, attack, retreat, strike, run, spin or idle) from where
 * the player stands, records it as animState, and then a switch on the state in attributes[3]
 * turns that pick into state changes, turning and movement. The checks rest on zone boxes and
 * percent chances that init copies from attributes into stats, and at most one behaviour timer
 * runs at a time because every branch clears the other six. setState zeroes stateTimer, picks the
 * frame through stateFrameMap and stores the sequence length in stats[2], which every move call
 * passes as both extra arguments. Hits go out through attackPlayer, attackNearby and strikeAll and
 * come in through takeHit, which lowers hp and armor and can force state 12 or 15.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Inherited attributes are read here as x (8), y (9), state (3), movement direction (15) and
 * mirror flag (16, where 1 draws flipped); stats holds hp (4), max hp (5), damage (8), armor (19
 * full, 20 current), the zone and chance table set up in init, and the patrol bookkeeping in slots
 * 40 to 45.
 */
public class Enemy extends SpriteActor
{

    /**
     * One row per state in attributes[3]; onStateChanged shows the row's first entry as the frame,
     * e.g. state 12 shows frame 11 and state 16 shows frame 17. Rows 11 and 21 are empty and
     * states past 26 have no row, so for those the lookup throws inside onStateChanged's try block
     * and the frame stays as it was.
     */
    private static short stateFrameMap[][] = {
        {0}, {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8},
        {9},
        {},
        {11}, {12}, {13},{14},{17},{15},{16},{17},{18},{},{20},{21},{22},{24},{24}
    };
    /**
     * Pose code picked afresh each tick by updateState: 0 idle, 1 to 8 and 9 to 16 each cover the
     * eight directions (the first set leads to state 2, the second to state 3), 17 strike, 18
     * leads into one of states 4 to 7, 19 spin.
     */
    private int animState;
    /**
     * Set by the facing pass in updateState when the direction wanted by the pose is the exact
     * opposite of attributes[15]; states 2 and 3 then drop back to state 1 instead of moving.
     */
    private boolean facingTarget = false;
    /**
     * Added to 4 to choose the attack state when pose 18 is acted on from state 1 or 2; setState
     * zeroes it whenever state 1 is left.
     */
    private int attackOffset = 0;
    /**
     * Zeroed when the attack timer starts and raised by one on each tick of the attack branch.
     */
    private int attackCount = 0;
    /**
     * All seven behaviour timers follow one rule: -1 is idle, a branch that finds its timer idle
     * loads a start value and later ticks count it down, so a start value n keeps that branch for
     * n + 2 ticks (15 gives 17) unless another branch takes over; each branch also resets the
     * other six to -1.
     */
    private int attackTimer = -1;
    /**
     * Loaded with 15 by the off-view and pursue branches.
     */
    private int pursueTimer = -1;
    /**
     * Loaded with 15 by the run branch.
     */
    private int chaseTimer = -1;
    /**
     * Direction index 0 to 7 the run branch moves in, captured during its first five ticks and
     * then held.
     */
    private int hitZone = -1;
    /**
     * Loaded with 5 by the strike branch, which fixes direction toward the player at that moment.
     */
    private int strikeTimer = -1;
    /**
     * Loaded with 5 by the retreat branch, or with 1 when the pursue or run branch finds the
     * player close.
     */
    private int retreatTimer = -1;
    /**
     * Loaded with 5 by the spin branch.
     */
    private int spinTimer = -1;
    /**
     * Loaded with 2 by the final idle branch; while it runs every zone roll is blocked, so idling
     * lasts four ticks unless the player leaves the view or comes close.
     */
    private int idleTimer = -1;
    /**
     * Ticks since the last takeHit; a hit arriving after more than five refills armor first.
     */
    private int framesSinceHit = 0;
    /**
     * Static, so one flag is shared by every enemy; paint here only clears it.
     */
    public static boolean drawHints = true;

    /**
     * One row per patrol leg: path id into FlyerDataLoader.pathSteps, times to repeat, plays done,
     * next point index, frame to show.
     */
    protected short[][] patrolPath;
    /**
     * Extra passes over the whole patrol already made, compared with stats[41] in walkPatrol.
     */
    private int patrolLoops = 0;
    /**
     * True after attackPlayer lands a hit and cleared on its next hit frame; while true
     * updateState skips adding frame time to animFrames[1].
     */
    private boolean attacking = false;
  
    /**
     * Builds a fresh stats array from attributes, resets every behaviour timer to idle and adds a
     * shot entry through addShot.
     */
    public void init()
    {
        // A new array wipes any earlier stats, so slots not copied below start at 0: stats[40]
        // path index 0, stats[41] loop limit 0 (one pass in walkPatrol) and stats[42] 0, which
        // updateState treats as still patrolling, unless something writes them after this call.
        stats = new short[46];
        this.direction = attributes[15];
        this.facing = attributes[16];

        stats[8] = attributes[26]; //damage
        stats[4] = stats[5] = attributes[25]; //hp
        stats[20] = stats[19] = attributes[28]; // armor
        stats[21]=attributes[29];
        stats[22]=attributes[30];
        // These replace the values copied from attributes[29] and attributes[30] just above, so
        // the pursue zone in updateState is 600 wide and 200 tall, centred on the enemy.
        stats[21]=600;
        stats[22]=200;
        // Slots 23 to 32 are zone width and height pairs for the other checks in updateState:
        // 23/24 attack, 25/26 retreat, 27/28 strike, 29/30 run, 31/32 spin.
        stats[23]=attributes[31];
        stats[24]=attributes[32];
        stats[25]=attributes[33];
        stats[26]=attributes[34];
        stats[27]=attributes[35];
        stats[28]=attributes[36];
        stats[29]=attributes[37];
        stats[30]=attributes[38];
        stats[31]=attributes[39];
        stats[32]=attributes[40];
        // Slots 33 to 38 are percent chances for those checks: 33 pursue, 34 strike, 35 run, 36
        // attack, 37 retreat, 38 spin; 37 and 34 also gate the follow-ups chosen in state 9.
        stats[33]=attributes[41];
        stats[36]=attributes[44];
        stats[37]=attributes[45];
        stats[34]=attributes[42];
        stats[35]=attributes[43];
        stats[18] = attributes[27];
        
        // stats[39] is the percent chance in state 9 of chaining into another attack when its
        // animation ends.
        stats[38] = attributes[46];
        stats[39] = attributes[47];
        
        stats[43] = attributes[48]; //state after the patrol
        
        stats[44] = attributes[21]; //spawned on death
        stats[45] = attributes[22]; //chance of the death spawn
        // Every timer back to -1 so the first decision pass finds no behaviour running.
        attackTimer = -1;
        pursueTimer = -1;
        chaseTimer = -1;
        strikeTimer = -1;
        retreatTimer = -1;
        idleTimer = -1;
        spinTimer = -1;
     
        addShot(Game.shotKind,(short)31,210,35,0,0,false,(byte)0,100);
    }

    /**
     * The patrol is rebuilt from attributes[23] each time attributes are assigned, after the
     * parent's own handling.
     */
    public final void setAttributes(short attrs[])
    {
        super.setAttributes(attrs);
        initPatrol();
    }

    /**
     * Shows the first frame listed for the new state in stateFrameMap. State 100, used for walking
     * to a target, has no row and is skipped; any other state without a usable row throws and is
     * caught, keeping the old frame.
     */
    public void onStateChanged()
    {
        if (attributes[3] == 100)
        {
            return;
        }
        try
        {
            super.setFrame(this.stateFrameMap[this.attributes[3]][0]);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Per-tick update that always returns false. A patrolling enemy only steps its patrol.
     * Otherwise a decision pass sets animState and one behaviour timer, a facing pass sets
     * direction and facingTarget, and the switch on attributes[3] acts on both; frame timing and
     * the tile-driven shot update close the tick.
     */
    public boolean updateState()
    {
        if (stats[42] == 0)
        {
            walkPatrol();
            return false;
        }
        if (checkRemoved())
        {
            return false;
        }
        // stateTimer counts ticks in the current state; setState zeroes it, so a state entered on
        // an earlier tick reads 1 on its first pass through the switch below.
        this.stateTimer++;
        // Advances only outside the patrol, since the patrol branch returns first.
        framesSinceHit++;
        Enemy e = this;
        // Cleared each tick, so a tick where no branch sets a pose, such as the bare close-range
        // attack start, reads as 0.
        e.animState = 0;
        // Straight-line distance to the player through Collision.isqrt of dx² + dy²; with dx 3 and
        // dy 4 the sum is 25 and distance 5, which with distancey 4 counts as close (distance ≤ 16
        // and distancey ≤ 4) below, while dx 20 and dy 0 does not.
        int distance = Collision.isqrt(Math.abs((e.attributes[8] - Game.player.attributes[8]) * (e.attributes[8] - Game.player.attributes[8]) + (e.attributes[9] - Game.player.attributes[9]) * (e.attributes[9] - Game.player.attributes[9])));
        int distancex = Math.abs(e.attributes[8] - Game.player.attributes[8]);
        int distancey = Math.abs(e.attributes[9] - Game.player.attributes[9]);
        // Tests the enemy against the view rectangle widened by 10 pixels left and right; outside
        // it the zones are ignored and the enemy just picks a pose toward the player.
        if (!Collision.pointInRectLimit(e.attributes[8],
                e.attributes[9],
                new short[]
        {
            (short) (Game.viewBounds[0] - 10),/*X1*/
            Game.viewBounds[1],/*Y1*/
            (short) (Game.viewBounds[2] + 10),/*X2*/
            Game.viewBounds[3]/*Y2*/
        }))
        {
            e.attackTimer = -1;
            e.chaseTimer = -1;
            e.strikeTimer = -1;
            e.retreatTimer = -1;
            e.spinTimer = -1;
            e.idleTimer = -1;
            // Off view the pursue timer runs as in the pursue branch, so once back in view the
            // pursue branch keeps going until it expires.
            if (e.pursueTimer <= -1)
            {
                e.pursueTimer = 15;
            } else if (e.pursueTimer > -1)
            {
                e.pursueTimer--;
            }
            // directionTo with 8 sections always yields an index from 0 to 7, so one case of each
            // switch below matches.
            int dirr = directionTo(Game.player.attributes[8], Game.player.attributes[9], 8);
            // The first roll that passes picks a run pose, the second a walk pose; if both fail
            // the pose is 18.
            if (Collision.chance(80, 100))
            {
                if (Game.map.isBlocked((e.attributes[8] + 16), e.attributes[9]) || Game.map.isBlocked((e.attributes[8] - 16), e.attributes[9]))
                {
                    e.animState = 2;
                }
                // Run poses by direction index: 0→11, 1→12, 2→9, 3→10, 4→13, 5→14, 6→15, 7→16; the
                // facing pass later maps these back to the same index.
                switch (dirr)
                {
                    case 0:
                        e.animState = 11;
                        break;
                    case 1:
                        e.animState = 12;
                        break;
                    case 2:
                        e.animState = 9;
                        break;
                    case 3:
                        e.animState = 10;
                        break;
                    case 4:
                        e.animState = 13;
                        break;
                    case 5:
                        e.animState = 14;
                        break;
                    case 6:
                        e.animState = 15;
                        break;
                    case 7:
                        e.animState = 16;
                        break;
                }
            } else if (Collision.chance(80, 100))
            {
                // Walk poses by direction index: 0→3, 1→4, 2→1, 3→2, 4→5, 5→6, 6→7, 7→8, the same
                // table the pursue branch uses.
                switch (dirr)
                {
                    case 0:
                        e.animState = 3;
                        break;
                    case 1:
                        e.animState = 4;
                        break;
                    case 2:
                        e.animState = 1;
                        break;
                    case 3:
                        e.animState = 2;
                        break;
                    case 4:
                        e.animState = 5;
                        break;
                    case 5:
                        e.animState = 6;
                        break;
                    case 6:
                        e.animState = 7;
                        break;
                    case 7:
                        e.animState = 8;
                        break;
                }
            } else
            {
                e.animState = 18;
            }
        }
        else if (e.pursueTimer > -1 
                && e.attackTimer <= -1 && e.chaseTimer <= -1 && e.strikeTimer <= -1 && e.retreatTimer <= -1 && e.spinTimer <= -1 && e.idleTimer <= -1 
                    || Collision.rectsIntersect(new short[]
                    {
                        (short) (Game.player.attributes[8] - 5),/*X1*/
                        (short) (Game.player.attributes[9] - 20),/*Y1*/
                        (short) (Game.player.attributes[8] + 5),/*X2*/
                        (short) (Game.player.attributes[9])/*Y2*/
                    }, new short[]
                {
                    (short) (e.attributes[8] - e.stats[21] / 2),/*X1*/
                    (short) (e.attributes[9] - e.stats[22] / 2),/*Y1*/
                    (short) (e.attributes[8] + e.stats[21] / 2),/*X2*/
                    (short) (e.attributes[9] + e.stats[22] / 2)/*Y2*/
                }) && Collision.chancePercent(e.stats[33]) && e.attackTimer <= -1 && e.chaseTimer <= -1 && e.strikeTimer <= -1 && e.retreatTimer <= -1 && e.spinTimer <= -1 && e.idleTimer <= -1)
            {
                // Pursue branch, entered while pursueTimer runs with the rest idle, or when the
                // player's 10-by-20 box (x ± 5, from 20 above the player's y down to it) meets the
                // pursue zone stats[21] by stats[22] centred on the enemy, a stats[33] percent
                // roll passes and all other timers are idle; && binds tighter than ||, which gives
                // these two ways in. The later branches follow the same pattern with their own
                // timer, zone and chance.
                if (distance <= 16 && distancey <= 4)//<If Close>
                {
                    e.pursueTimer = -1;
                    e.attackTimer = -1;
                    e.chaseTimer = -1;
                    e.strikeTimer = -1;
                    e.idleTimer = -1;
                    e.spinTimer = -1;
                    if (e.retreatTimer <= -1)
                    {
                        // Starts the retreat timer at 1, so next tick the retreat branch runs
                        // instead; if the player is still close then, that branch switches to the
                        // attack timer.
                        e.retreatTimer = 1;
                    } else if (e.retreatTimer > -1)
                    {
                        e.retreatTimer--;
                    }
                    e.animState = 18;
                    // Picked here and added to 4 when state 1 or 2 acts on pose 18.
                    e.attackOffset = Collision.randomInt(3);
                }
                else//<Not close>
                {
                e.attackTimer = -1;
                e.chaseTimer = -1;
                e.strikeTimer = -1;
                e.retreatTimer = -1;
                e.spinTimer = -1;
                e.idleTimer = -1;
                if (e.pursueTimer <= -1)
                {
                    e.pursueTimer = 15;
                } else if (e.pursueTimer > -1)
                {
                    e.pursueTimer--;
                }
                   
                // Walk pose toward the player from the same table as off view.
                short dir = directionTo(Game.player.attributes[8], Game.player.attributes[9], 8);      
                switch (dir)
                {
                    case 0:
                        e.animState=3;
                        break;
                    case 1:
                        e.animState=4;
                        break;
                    case 2:
                        e.animState=1;
                        break;
                    case 3:
                        e.animState=2;
                        break;
                    case 4:
                        e.animState=5;
                        break;
                    case 5:
                        e.animState=6;
                        break;
                    case 6:
                        e.animState=7;
                        break;
                    case 7:
                        e.animState=8;
                        break;
                }
                }
            }
            else if (e.attackTimer > -1 
                    && e.pursueTimer <= -1 && e.chaseTimer <= -1 && e.strikeTimer <= -1 && e.retreatTimer <= -1 && e.spinTimer <= -1 && e.idleTimer <= -1 
                    || Collision.rectsIntersect(new short[]
                    {
                        (short) (Game.player.attributes[8] - 5),/*X1*/
                        (short) (Game.player.attributes[9] - 20),/*Y1*/
                        (short) (Game.player.attributes[8] + 5),/*X2*/
                        (short) (Game.player.attributes[9])/*Y2*/
                    }, new short[]
                {
                    (short) (e.attributes[8] - e.stats[23] / 2),/*X1*/
                    (short) (e.attributes[9] - e.stats[24] / 2),/*Y1*/
                    (short) (e.attributes[8] + e.stats[23] / 2),/*X2*/
                    (short) (e.attributes[9] + e.stats[24] / 2)/*Y2*/
                }) && Collision.chancePercent(e.stats[36]) && e.pursueTimer <= -1 && e.chaseTimer <= -1 && e.strikeTimer <= -1 && e.retreatTimer <= -1 && e.spinTimer <= -1 && e.idleTimer <= -1) // <Attack>
            {
                // Attack branch: while attackTimer runs with the rest idle, or on the attack zone
                // (stats[23] by stats[24]) meeting the player's box plus a stats[36] percent roll
                // with all timers idle.
                e.pursueTimer = -1;
                e.chaseTimer = -1;
                e.strikeTimer = -1;
                e.retreatTimer = -1;
                e.idleTimer = -1;
                e.spinTimer = -1;   
                if (e.attackTimer <= -1)
                {
                    e.attackCount = 0;
                    e.attackTimer = 15;
                } else if (e.attackTimer > -1)
                {
                    e.attackTimer--;
                }
                
                byte oppos;   
                short dir = directionTo(Game.player.attributes[8], Game.player.attributes[9], 8);
                // Unlike the other branches, the walk pose here comes from SpriteActor.toIndex of
                // the direction rather than the direction itself.
                oppos = (byte) SpriteActor.toIndex(dir);
                switch (oppos)
                {
                    case 0:
                        e.animState=3;
                        break;
                    case 1:
                        e.animState=4;
                        break;
                    case 2:
                        e.animState=1;
                        break;
                    case 3:
                        e.animState=2;
                        break;
                    case 4:
                        e.animState=5;
                        break;
                    case 5:
                        e.animState=6;
                        break;
                    case 6:
                        e.animState=7;
                        break;
                    case 7:
                        e.animState=8;
                        break;
                }
                e.attackCount++;
            }
            else if (e.retreatTimer > -1 
                    && e.attackTimer <= -1 && e.chaseTimer <= -1 && e.strikeTimer <= -1 && e.pursueTimer <= -1 && e.spinTimer <= -1 && e.idleTimer <= -1 
                    || Collision.rectsIntersect(new short[]
                    {
                        (short) (Game.player.attributes[8] - 5),/*X1*/
                        (short) (Game.player.attributes[9] - 20),/*Y1*/
                        (short) (Game.player.attributes[8] + 5),/*X2*/
                        (short) (Game.player.attributes[9])/*Y2*/
                    }, new short[]
                {
                    (short) (e.attributes[8] - e.stats[25] / 2),/*X1*/
                    (short) (e.attributes[9] - e.stats[26] / 2),/*Y1*/
                    (short) (e.attributes[8] + e.stats[25] / 2),/*X2*/
                    (short) (e.attributes[9] + e.stats[26] / 2)/*Y2*/
                }) && Collision.chancePercent(e.stats[37]) && e.attackTimer <= -1 && e.chaseTimer <= -1 && e.strikeTimer <= -1 && e.pursueTimer <= -1 && e.spinTimer <= -1 && e.idleTimer <= -1)//<Retreat>
            {
                // Retreat branch: while retreatTimer runs, or on the retreat zone (stats[25] by
                // stats[26]) plus a stats[37] percent roll. A close player turns it into the
                // attack timer instead.
                if (distance <= 16 && distancey <= 4)//<If Close>
                {
                    e.pursueTimer = -1;
                    e.chaseTimer = -1;
                    e.strikeTimer = -1;
                    e.retreatTimer = -1;
                    e.idleTimer = -1;
                    e.spinTimer = -1;

                    if (e.attackTimer <= -1)
                    {
                        e.attackCount = 0;
                        e.attackTimer = 15;
                    } else if (e.attackTimer > -1)
                    {
                        e.attackTimer--;
                    }
                }
                else//<Not close>
                {
                e.pursueTimer = -1;
                e.attackTimer = -1;
                e.chaseTimer = -1;
                e.strikeTimer = -1;
                e.idleTimer = -1;
                e.spinTimer = -1;
                if (e.retreatTimer <= -1)
                {
                    // A fresh retreat loads 5, so with the player staying away the branch holds
                    // for seven ticks, each showing pose 18 with a new attackOffset.
                    e.retreatTimer = 5;
                } else if (e.retreatTimer > -1)
                {
                    e.retreatTimer--;
                }
                e.animState = 18;
                e.attackOffset = Collision.randomInt(3);
                }
            }
            else if (e.strikeTimer > -1 
                    && e.attackTimer <= -1 && e.chaseTimer <= -1 && e.retreatTimer <= -1 && e.pursueTimer <= -1 && e.idleTimer <= -1 && e.spinTimer <= -1 
                    || Collision.rectsIntersect(new short[]
                    {
                        (short) (Game.player.attributes[8] - 5),/*X1*/
                        (short) (Game.player.attributes[9] - 20),/*Y1*/
                        (short) (Game.player.attributes[8] + 5),/*X2*/
                        (short) (Game.player.attributes[9])/*Y2*/
                    }, new short[]
                {
                    (short) (e.attributes[8] - e.stats[27] / 2),/*X1*/
                    (short) (e.attributes[9] - e.stats[28] / 2),/*Y1*/
                    (short) (e.attributes[8] + e.stats[27] / 2),/*X2*/
                    (short) (e.attributes[9] + e.stats[28] / 2)/*Y2*/
                }) && Collision.chancePercent(e.stats[34]) && e.attackTimer <= -1 && e.chaseTimer <= -1 && e.retreatTimer <= -1 && e.pursueTimer <= -1 && e.spinTimer <= -1 && e.idleTimer <= -1) //<Strike>
            {
                // Strike branch: while strikeTimer runs, or on the strike zone (stats[27] by
                // stats[28]) plus a stats[34] percent roll; unlike pursue and retreat it has no
                // close-range exception.
                e.pursueTimer = -1;
                e.attackTimer = -1;
                e.chaseTimer = -1;
                e.retreatTimer = -1;
                e.idleTimer = -1;
                e.spinTimer = -1;
                if (e.strikeTimer <= -1)
                {
                    // Direction is taken once when the strike starts and kept for its seven ticks,
                    // since the facing pass leaves direction alone for pose 17.
                    e.direction = directionTo(Game.player.attributes[8], Game.player.attributes[9], 8);
                    e.strikeTimer = 5;
                } else if (e.strikeTimer > -1)
                {
                    e.strikeTimer--;
                }
                e.animState = 17;///strike
            }      
            else if (e.chaseTimer > -1 
                    && e.attackTimer <= -1 && e.strikeTimer <= -1 && e.retreatTimer <= -1 && e.pursueTimer <= -1 && e.spinTimer <= -1 && e.idleTimer <= -1 
                    || Collision.rectsIntersect(new short[]
                    {
                        (short) (Game.player.attributes[8] - 5),/*X1*/
                        (short) (Game.player.attributes[9] - 20),/*Y1*/
                        (short) (Game.player.attributes[8] + 5),/*X2*/
                        (short) (Game.player.attributes[9])/*Y2*/
                    }, new short[]
                {
                    (short) (e.attributes[8] - e.stats[29] / 2),/*X1*/
                    (short) (e.attributes[9] - e.stats[30] / 2),/*Y1*/
                    (short) (e.attributes[8] + e.stats[29] / 2),/*X2*/
                    (short) (e.attributes[9] + e.stats[30] / 2)/*Y2*/
                }) && Collision.chancePercent(e.stats[35]) && e.attackTimer <= -1 && e.strikeTimer <= -1 && e.retreatTimer <= -1 && e.pursueTimer <= -1 && e.spinTimer <= -1 && e.idleTimer <= -1) // <Run>
            {
                // Run branch on chaseTimer: while it runs, or on the run zone (stats[29] by
                // stats[30]) plus a stats[35] percent roll. A close player gets the same retreat
                // start as in the pursue branch.
                if (distance <= 16 && distancey <= 4)//<If Close>
                {
                    e.pursueTimer = -1;
                    e.attackTimer = -1;
                    e.chaseTimer = -1;
                    e.strikeTimer = -1;
                    e.idleTimer = -1;
                    e.spinTimer = -1;
                    if (e.retreatTimer <= -1)
                    {
                        e.retreatTimer = 1;
                    } else if (e.retreatTimer > -1)
                    {
                        e.retreatTimer--;
                    }
                    e.animState = 18;
                    e.attackOffset = Collision.randomInt(3);
                }
                else//<Not close>
                {
                e.pursueTimer = -1;
                e.attackTimer = -1;
                e.retreatTimer = -1;
                e.strikeTimer = -1;
                e.idleTimer = -1;
                e.spinTimer = -1;
                if (e.chaseTimer <= -1)
                {
                    e.chaseTimer = 15;
                } else if (e.chaseTimer > -1)
                {
                    e.chaseTimer--;
                }
                    // the run direction is only picked at the start of the chase
                    if (e.chaseTimer > 10)
                    {
                        // Loaded at 15, the timer reads 15, 14, 13, 12 and 11 on the first five
                        // ticks, so hitZone follows the player for five ticks and stays fixed for
                        // the remaining twelve.
                        e.hitZone = directionTo(Game.player.attributes[8], Game.player.attributes[9], 8);
                    }
                // Same run-pose table as off view, read from the stored hitZone rather than a
                // fresh direction.
                switch (e.hitZone)
                {
                    case 0:
                        e.animState=11;
                        break;
                    case 1:
                        e.animState=12;
                        break;
                    case 2:
                        e.animState=9;
                        break;
                    case 3:
                        e.animState=10;
                        break;
                    case 4:
                        e.animState=13;
                        break;
                    case 5:
                        e.animState=14;
                        break;
                    case 6:
                        e.animState=15;
                        break;
                    case 7:
                        e.animState=16;
                        break;
                }
                }
            }
            else if (e.spinTimer > -1 
                    && e.attackTimer <= -1 && e.chaseTimer <= -1 && e.retreatTimer <= -1 && e.pursueTimer <= -1 && e.strikeTimer <= -1 && e.idleTimer <= -1 
                    || Collision.rectsIntersect(new short[]
                    {
                        (short) (Game.player.attributes[8] - 5),/*X1*/
                        (short) (Game.player.attributes[9] - 20),/*Y1*/
                        (short) (Game.player.attributes[8] + 5),/*X2*/
                        (short) (Game.player.attributes[9])/*Y2*/
                    }, new short[]
                {
                    (short) (e.attributes[8] - e.stats[31] / 2),/*X1*/
                    (short) (e.attributes[9] - e.stats[32] / 2),/*Y1*/
                    (short) (e.attributes[8] + e.stats[31] / 2),/*X2*/
                    (short) (e.attributes[9] + e.stats[32] / 2)/*Y2*/
                }) && Collision.chancePercent(e.stats[38]) && e.attackTimer <= -1 && e.chaseTimer <= -1 && e.retreatTimer <= -1 && e.pursueTimer <= -1 && e.strikeTimer <= -1 && e.idleTimer <= -1) //<Spin>
            {
                // Spin branch: while spinTimer runs, or on the spin zone (stats[31] by stats[32])
                // plus a stats[38] percent roll.
                e.pursueTimer = -1;
                e.attackTimer = -1;
                e.chaseTimer = -1;
                e.retreatTimer = -1;
                e.idleTimer = -1;
                e.strikeTimer = -1;
                if (e.spinTimer <= -1)
                {
                    e.spinTimer = 5;
                } else if (e.spinTimer > -1)
                {
                    e.spinTimer--;
                }
                // Unlike the strike, the spin re-aims at the player on every tick of its seven.
                e.direction = directionTo(Game.player.attributes[8], Game.player.attributes[9], 8);
                e.animState = 19;///spin
            }   
            else if (distance <= 16 && distancey <= 4)//<If Close>
            {
                // No earlier branch took the tick but the player is close, so the attack timer is
                // set up here without a pose; animState stays 0 this tick, and from the next tick
                // the attack branch holds the timer.
                e.pursueTimer = -1;
                e.chaseTimer = -1;
                e.strikeTimer = -1;
                e.retreatTimer = -1;
                e.idleTimer = -1;
                e.spinTimer = -1;
                if (e.attackTimer <= -1)
                {
                    e.attackCount = 0;
                    e.attackTimer = 15;
                } else if (e.attackTimer > -1)
                {
                    e.attackTimer--;
                }
            }
            else
            {
                // Nothing applies: pose 0 and the idle timer, which blocks every zone roll for
                // four ticks unless the player leaves the view or comes close.
                e.pursueTimer = -1;
                e.attackTimer = -1;
                e.chaseTimer = -1;
                e.retreatTimer = -1;
                e.spinTimer = -1;
                e.strikeTimer = -1;
                if (e.idleTimer <= -1)
                {
                    e.idleTimer = 2;
                } else if (e.idleTimer > -1)
                {
                    e.idleTimer--;
                }
                e.animState = 0;
            }
            // Facing pass, skipped in states 6, 15, 16, 17, 18 and 22 so those keep their
            // direction and facing.
            switch (attributes[3])
            {        
                case 6:case 15:case 16:case 17:case 18:case 22:
                   break;
                default:
                    facingTarget = false;
                    // facing tracks the player on every pass, while direction follows the pose;
                    // poses 0, 17, 18 and 19 leave direction as it was, so a strike keeps the
                    // direction it locked.
                    facing = SpriteActor.toIndex(directionTo(Game.player.attributes[8], Game.player.attributes[9], 8));
                    // Maps the pose back to its direction index, e.g. walk pose 1 and run pose 9
                    // both give 2, the inverse of the tables above.
                    switch (animState)
                    {
                        case 1:
                        case 9:
                            direction = 2;
                            break;
                        case 2:
                        case 10:
                            direction = 3;
                            break;
                        case 3:
                        case 11:
                            direction = 0;
                            break;
                        case 4:
                        case 12:
                            direction = 1;
                            break;
                        case 5:
                        case 13:
                            direction = 4;
                            break;
                        case 6:
                        case 14:
                            direction = 5;
                            break;
                        case 7:
                        case 15:
                            direction = 6;
                            break;
                        case 8:
                        case 16:
                            direction = 7;
                            break;
                    }
                    // the wanted direction is the opposite of the current one
                    if (direction == 2&& attributes[15]==3)
                    {
                        // Opposite pairs are 2/3, 0/1, 4/7 and 5/6; each break leaves the outer
                        // switch, and facingTarget makes states 2 and 3 return to state 1, where
                        // the enemy turns before moving again.
                        facingTarget = true;
                        break;
                    }
                    if (direction == 3&& attributes[15]==2)
                    {
                        facingTarget = true;
                        break;
                    }
                    if (direction == 0&& attributes[15]==1)
                    {
                        facingTarget = true;
                        break;
                    }
                    if (direction == 1&& attributes[15]==0)
                    {
                        facingTarget = true;
                        break;
                    }
                    if (direction == 4&& attributes[15]==7)
                    {
                        facingTarget = true;
                        break;
                    }
                    if (direction == 7&& attributes[15]==4)
                    {
                        facingTarget = true;
                        break;
                    }
                     if (direction == 5&& attributes[15]==6)
                    {
                        facingTarget = true;
                        break;
                    }
                     if (direction == 6&& attributes[15]==5)
                    {
                        facingTarget = true;
                    }
                    break;
            }
        // doShoot runs on every finished frame, whatever the state.
        if (isFrameDone())
        {
            doShoot();
        }
        // Acts on the pose chosen above; most states move with stats[2] as both extra arguments
        // and return toward state 1 when their animation ends.
        switch (this.attributes[3])
        {
            case 0:
                // State 0 waits until stateTimer passes 40, i.e. 41 ticks, then enters state 1.
                if (stateTimer > 40)
                {
                    setState((short) 1);
                }
                break;
            case 1:
                switch (animState)
                {
                    case 0:
                        if (stateTimer > 40)
                        {
                            // Idle pose in state 1: after 41 ticks a Collision.chance(70, 100)
                            // roll picks state 2, otherwise state 23, which waits another 41 ticks
                            // and comes back.
                            if (Collision.chance(70,100))
                            {setState((short) 2);}
                            else
                            {setState((short) 23);}
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        // Turns toward the pose's direction first and moves on to state 2 only
                        // once attributes[15] already matches.
                        if (attributes[15] != direction)
                        {
                            applyFacing();
                            applyDirection();
                            break;  
                        } 
                        else
                        {
                            setState((short) 2);    
                        }
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        setState((short) 3);
                        break;
                    case 17:
                        setState((short) 8);//strike
                        break;
                    case 18:
                        // Pose 18 with attackOffset 2 enters state 6.
                        setState((short) (4+attackOffset));
                        break;
                    case 19:
                        setState((short) 24);//spin
                        break;
                }
                break;
            case 2:
                onMove();
                break;
            case 3:
                // A reversed target direction sends state 3 back to state 1 to turn before running
                // again.
                if (this.facingTarget)
                {
                    setState((short) 1);
                    break;
                }
                switch (this.animState)
                {
                    case 0:
                        setState((short) 1);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        if (attributes[15] != direction)
                        {
                            applyFacing();
                            applyDirection();
                        }
                        // Turns first if needed, then moves along attributes[15] on every tick the
                        // walk or run pose lasts.
                        this.move(attributes[15],stats[2],stats[2]);
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        if (attributes[15] != direction)
                        {
                            applyFacing();
                            applyDirection();
                        }
                        this.move(attributes[15],stats[2],stats[2]);
                        break;
                    case 17:
                        setState((short) 8);//strike
                        break;
                    case 18:
                        // From state 3, pose 18 always enters state 7 rather than 4 +
                        // attackOffset.
                        setState((short) 7);
                        break;
                    case 19:
                        setState((short) 24);//spin
                        break;
                }
                    break;
            case 4:
            case 5:
            case 6:
                // States 4 to 6 take direction from the mirror flag through invertFlag and keep
                // moving; they damage the player on finished hit frames and leave by pose once the
                // animation ends.
                this.direction = SpriteActor.invertFlag(this.attributes[16]);
                this.applyDirection();
                this.move(attributes[15],stats[2],stats[2]);
                if (this.isFrameDone())
                {
                    this.attackPlayer();
                }  
                switch (animState)
                {
                    case 0:
                        if (this.isAnimFinished())
                            setState((short) 1);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        if (this.isAnimFinished())
                            setState((short) 2);
                        if (attributes[15] != direction)
                        {
                            applyFacing();
                            applyDirection();
                        }
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        if (this.isAnimFinished())
                            setState((short) 3);
                        if (attributes[15] != direction)
                        {
                            applyFacing();
                            applyDirection();
                        }
                        break;
                    case 17:
                        setState((short) 8);//strike
                        break;
                    case 18:
                        if (this.isAnimFinished())
                            setState((short) 1);
                        break;
                    case 19:
                        setState((short) 24);//spin
                }
                break;
            case 7:
                // States 7 and 8 move and strike the player until their animation ends, then
                // return to state 1.
                if (isAnimFinished())
                {
                    setState((short) 1);
                }
                this.move(attributes[15],stats[2],stats[2]);
                if (this.isFrameDone())
                {
                    this.attackPlayer();
                }
                break;
            case 8:
                if (isAnimFinished())
                {
                    setState((short) 1);
                }
                this.move(attributes[15],stats[2],stats[2]);
                if (this.isFrameDone())
                {
                    this.attackPlayer();
                }
                break;
            case 9:
                // State 9 turns to the player each tick and hits other enemies and objects through
                // attackNearby.
                direction = SpriteActor.isOne(SpriteActor.toIndex(directionTo(Game.player.attributes[8], Game.player.attributes[9], 8)));
                applyDirection();
                if (isAnimFinished())
                {
                    // At the animation's end a stats[39] roll tries up to three follow-ups in
                    // order (state 4, 5, then 8), each on a 30-in-100 roll and a nonzero chance
                    // slot; if the stats[39] roll fails the enemy returns to state 1, and if it
                    // passes but all three rolls fail the state stays 9.
                    if (Collision.chancePercent(stats[39]))
                    {
                        if (Collision.chance(30,100)&& stats[37]!=0) setState((short)4);
                        else if (Collision.chance(30,100)&& stats[37]!=0) setState((short)5);
                        else if (Collision.chance(30,100)&& stats[34]!=0) setState((short)8);
                    }
                    else setState((short)1);
                }
                this.move(attributes[15],stats[2],stats[2]);
                this.attackNearby();
                break;
            case 10:
                // State 10 holds for up to 30 ticks while Game.player.targetIndex is not -1, then
                // frees both: this enemy to state 1 and the player to state 0. Entering state 10
                // also ends the patrol in setState.
                if (this.stateTimer <= 30 && Game.player.targetIndex != -1)
                {
                    break;
                }
                this.setState((short) 1);
                Game.player.setState((short) 0);
                break;
            case 12:
            case 26:
                // States 12 and 26 run onHurt, which ends in the flags that stop further hits.
                this.onHurt();
                break;
            case 13:
                // States 13 and 14 only move until the animation ends, then return to state 1.
                if (isAnimFinished())
                {
                    setState((short) 1);
                }
                this.move(attributes[15],stats[2],stats[2]);
                break;
            case 14:
                if (isAnimFinished())
                {
                    setState((short) 1);
                }
                this.move(attributes[15],stats[2],stats[2]);
                break;
            case 15:
                // States 15 and 16 also hit other enemies and objects while playing, then pass
                // through state 22 back to state 1.
                if (isAnimFinished())
                {
                    setState((short) 22);
                }
                this.attackNearby();
                this.move(attributes[15],stats[2],stats[2]);
                break;
            case 16:
                if (isAnimFinished())
                {
                    setState((short) 22);
                }
                this.attackNearby();
                this.move(attributes[15],stats[2],stats[2]);
                break;
            case 17:   
            case 18:       
                // States 17 and 18 lead into state 10 when done.
                if (isAnimFinished())
                {
                    setState((short) 10);
                }
                break;
            case 19:
                if (isAnimFinished())
                {
                    setState((short) 22);
                }
                move(attributes[15],stats[2],stats[2]);
                break;
            case 20:
                if (isAnimFinished())
                {
                    // State 20 ends in state 26 with flag 16384 if hp ran out during it, since
                    // takeHit does not switch state on a death in state 20; otherwise it ends in
                    // state 22.
                    if (stats[4] <= 0)
                    {
                        setState((short) 26);
                        setFlags(16384);
                    }
                    else
                    {setState((short) 22); }
                }
                // The sound plays on the 6th and 12th tick of the state.
                if (this.stateTimer == 6 || this.stateTimer == 12)
                {
                    Game.sound.play(2);
                }
                this.attackNearby();
                this.move(attributes[15],stats[2],stats[2]);
                break;
            case 22:
                if (isAnimFinished())
                {
                    setState((short) 1);
                }
                break;
            case 23:
                if (stateTimer > 40)
                {
                    setState((short) 1);
                }
                break;
            case 24:
                if (isFrameDone())
                {
                    // A non-negative attributes[24] fires that projectile id from the attack box;
                    // a negative one falls back to a melee check through attackPlayer.
                    if (attributes[24] >= 0) 
                    {
                        short shotX = getAttackBox()[0];
                        short shotY = getAttackBox()[1];
                        // Arguments: a label string, the projectile id, whether the sprite is
                        // mirrored, the attack box's first x, the enemy's y, and the height from
                        // the box's first y to that y.
                        Projectile.spawn("Enemy " + attributes[1] + ": bulletID=" + attributes[24], attributes[24], attributes[16] == 1, shotX, attributes[9], Math.abs(shotY - attributes[9]), this);
                    } 
                    else 
                    {
                    attackPlayer();
                    }
                }
                if (this.isAnimFinished())
                            setState((short) 1);
                break;
            case 100:
                walkToTarget();
                break;
            default:
                break;
        }
        // On each finished frame animFrames[1] grows by getFrameTime(), except while the last
        // attack on the player landed.
        if (isFrameDone() && !attacking)
        {
            animFrames[1] += getFrameTime();
        }
        // Value 3 in map layer 2 under the enemy's position is where shot entry 0 gets the -1
        // update.
        if (Game.map.getTile((byte) 2, this.attributes[8], this.attributes[9]) == 3)
        {
            // active guards the change so the -1 update is sent only on the tick the enemy enters
            // such a tile; setState also keys its shot update off active.
            if (!this.active)
            {
                this.active = true;
                this.updateShot(0,Game.shotKind,(short)6,this.attributes[8],this.attributes[9],false,(byte)-1);
            }
        }
        else 
        {
            this.active = false; 
            // Off those tiles the shot is updated with 0 on every tick.
            this.updateShot(0,Game.shotKind,(short)6,this.attributes[8],this.attributes[9],false,(byte)(0)); 
        }
        return false;
    }

    /**
     * Builds the patrol path from the path set selected by attributes[23].
     * Without a path set the patrol is switched off and the state from
     * stats[43] is set.
     */
    public void initPatrol() {
        if (this.attributes[23] != -1)
        {
        short[][][] paths = FlyerDataLoader.pathSets;
        // One row per leg of the chosen path set; each source row gives path id, repeat count and
        // frame, while plays start at 0 and the point index at 1, so the step pair at index 0 of
        // each path is never used by walkPatrol.
        patrolPath = new short[paths[this.attributes[23]].length][5];
            for (int i = 0; i < this.patrolPath.length; i++) {
                for (int j = 0; j < this.patrolPath[0].length; j++) {
                    this.patrolPath[i][0] = paths[this.attributes[23]][i][0];//path
                    this.patrolPath[i][1] = paths[this.attributes[23]][i][1];//repeat count
                    this.patrolPath[i][2] = 0;
                    this.patrolPath[i][3] = 1;
                    this.patrolPath[i][4] = paths[this.attributes[23]][i][2];//frame
                }
            }
        // Shows the first leg's frame and turns patrolling on with stats[42] 0.
        setFrame(patrolPath[0][4]);
        this.stats[42] = 0;
        } 
        else 
        {
            // Without a path the enemy goes straight to its post-patrol state.
            this.stats[42] = 1;
            setState(this.stats[43]);
        }
    }
    
    /**
     * Moves one step along the current patrol path, kept inside the map.
     * When all paths are done the patrol starts over if stats[41] is -1 or
     * more loops are left; otherwise the patrol ends and the state from
     * stats[43] is set.
     */
    public final void walkPatrol() {
        // A finished or disabled patrol does nothing.
        if (stats[42] == 1)
        {return;}
        short[][] offsets = FlyerDataLoader.pathSteps;
        // i is the leg's path id and j its next point; the step is the pair at offsets[i][2j] and
        // offsets[i][2j + 1], e.g. j = 3 reads entries 6 and 7 as the x and y offsets added to the
        // position.
        short i = patrolPath[stats[40]][0];
        int j = patrolPath[stats[40]][3];
        int k = attributes[8] + offsets[i][(j << 1)];
        int l = attributes[9] + offsets[i][(j << 1) + 1];
        // Keeps the new point inside the map: at or past an edge it is set half a tile in from
        // that edge, e.g. with 16-pixel tiles an x of -3 becomes 8.
        if (k <= 0) {
            k = Game.map.getTileWidth() >> 1;
        } else if (k >= Game.map.getPixelWidth()) {
            k = Game.map.getPixelWidth() - (Game.map.getTileWidth() >> 1);
        }
        if (l <= 0) {
            l = Game.map.getTileHeight() >> 1;
        } else if (l >= Game.map.getPixelHeight()) {
            l = Game.map.getPixelHeight() - (Game.map.getTileHeight() >> 1);
        }
        setPosition((short) k, (short) l);
        patrolPath[stats[40]][3]++; //next point for path
        // A path with 10 entries has 5 points, so after point 4 the index reaches 5 and the leg
        // has finished one play.
        if (patrolPath[stats[40]][3] >= offsets[patrolPath[stats[40]][0]].length / 2) {
            patrolPath[stats[40]][2]++; //add play count
            // With repeat count 3 the leg plays three times; a count of 0 or 1 gives one play.
            if (patrolPath[stats[40]][2] < patrolPath[stats[40]][1]) {
                patrolPath[stats[40]][3] = 1;
                return;
            }
            // Next leg: its play count is zeroed and its frame shown; its point index is already 1
            // from initPatrol or the last reset.
            stats[40]++;
            if (stats[40] < patrolPath.length) {
                patrolPath[stats[40]][2] = 0;
                setFrame(patrolPath[stats[40]][4]);
                return;
            }
            // stats[41] of -1 repeats the whole patrol forever.
            if (stats[41] == -1)
            {
                stats[40] = 0; //go to first patrol point;
                for (int idx = 0; idx < patrolPath.length; idx++) {
                    for (int m = 0; m < patrolPath[0].length; m++) {
                        patrolPath[idx][2] = 0;
                        patrolPath[idx][3] = 1;
                    }
                }
                return;
            }
            // Otherwise stats[41] is the total number of passes: with 3, the check passes after
            // pass one (3 > 1) and two (3 > 2) but not after three (3 > 3), so the patrol runs
            // three times.
            if (stats[41] > patrolLoops + 1) {
                stats[40] = 0; //go to first patrol point;
                for (int idx = 0; idx < patrolPath.length; idx++) {
                    for (int m = 0; m < patrolPath[0].length; m++) {
                        patrolPath[idx][2] = 0;
                        patrolPath[idx][3] = 1;
                    }
                }
                patrolLoops++;
                return;
            }
            // Patrol over: updateState now runs the full decision pass, starting from state
            // stats[43].
            stats[42] = 1;
            setState(stats[43]);
        }
    }

    /**
     * Body of state 2: the same dispatch as state 1 except that walk poses move here, turning
     * first if needed, instead of switching state.
     */
    public final void onMove()
    {
        if (this.facingTarget)
        {
            setState((short) 1);
            return;
        }
        switch (animState)
        {
            case 0:
                setState((short) 1);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (attributes[15] != direction)
                {
                    applyFacing();
                    applyDirection();
                }
                this.move(attributes[15],stats[2],stats[2]);
                
                    break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                setState((short) 3);
                break;
            case 17:
                setState((short) 8);//strike
                break;
            case 18:
                setState((short) (4 + attackOffset));
                break;
            case 19:
                setState((short) 24);//spin
                break;
        }
    }

    /**
     * Body of states 12 and 26.
     */
    public void onHurt()
    {
        // stateTimer is advanced here as well as at the top of updateState, so when reached
        // through updateState it gains two per tick in these states.
        this.stateTimer++;
        if (this.stateTimer == 1)
        {
            // Rolls attributes[22] percent to spawn the actor with id attributes[21] at this
            // position through Game.spawn, only when Game.getActor returns a Turret.
            if (Collision.chancePercent(attributes[22]))
            {
                SpriteActor disk = Game.getActor(attributes[21]);
                if(disk instanceof Turret)
                {((Turret)Game.spawn(disk ,false)).setPosition(attributes[8],attributes[9]);}
            }
        }
        // When the animation ends flag 8192 is set and flags 16 and 8 cleared; canBeHit needs 16
        // and 8 set and 8192 clear, takeHit ignores hits once 8192 is set, and paint stops drawing
        // popups and messages.
        if (isAnimFinished())
        {
            setFlags(8192);
            clearFlags(16);
            clearFlags(8);
        }
        this.move(attributes[15],stats[2],stats[2]);
    }

    /**
     * Body of state 100: steps toward targetX and targetY one axis at a time.
     */
    public final void walkToTarget()
    {
        short dir = 1;
        // x is closed first: direction 1 while attributes[8] is below targetX, 0 while above; only
        // with x equal does y pick 3 (attributes[9] below targetY) or 2 (above).
        if(attributes[8]<targetX)
        {dir = 1;}
        else if(attributes[8]>targetX)
        {dir = 0;}
        else if(attributes[9]<targetY)
        {dir = 3;}
        else if(attributes[9]>targetY)
        {dir = 2;}
        // Changes direction and facing only when the wanted direction differs.
        if(dir!= attributes[15])
        { setDirection(dir);
            facing = (toIndex(dir));
            applyFacing();
        }
        // A failed move adds to blockedMoves; four failures end the walk without reaching the
        // target.
        if(!move(attributes[15], 0, 0))
        {
            blockedMoves++;
        }
        // If posX or posY has passed the target along the travel direction, the coordinate is set
        // onto the target, so the equality test below can finish the walk.
        switch (attributes[15])
        {
            case 0:
                if(posX<targetX)
                {
                  attributes[8] = targetX;
                }
                break;
             case 1:
                if(posX>targetX)
                {
                  attributes[8] = targetX;
                }
                break;
             case 2:
                if(posY<targetY)
                {
                  attributes[9] = targetY;
                }
                break;
             case 3:
                if(posY>targetY)
                {
                  attributes[9] = targetY;
                }
                break;
        }
        // On arrival or when blocked, back to state 1 facing targetDirection.
        if (blockedMoves>=4||(attributes[8]==targetX&&attributes[9]==targetY))
        {
            setState((short) 1);
            setDirection(targetDirection);
            facing = (toIndex(targetDirection));
            applyFacing();
            // The walkers decrement is tied to flag 2048, so it happens once per time the flag was
            // set.
            if(hasFlag(2048))
            {clearFlags(2048);SpriteActor.walkers--;}
        }
    }

/**
 * Draws the current animation, mirrored when attributes[16] is 1, plus popups, pending text and
 * messages while flag 8192 is clear.
 */
@Override
    public void paint(Graphics g, int x, int y)
    {
        AnimatedSprite sprite;
        if ((sprite = getAnimation()) == null)
        {
            return;
        }
        sprite.drawParts(g, attributes[7], animFrames[0], x, y, attributes[16] == 1);
        if (!this.hasFlag(8192))
        {
            drawPopups(g, x, y);
            drawPending(g, x, y - 50);
            drawMessages(g, x, y - 55);
        }
        // Clears the shared drawHints flag when an enemy with max hp below 2500 is shown in one of
        // the listed states; nothing is drawn for it here.
        if (stats[5]<2500&&(attributes[3]==13||attributes[3]==14||attributes[3]==15||attributes[3]==16 
                ||attributes[3]==9||attributes[3]==12||attributes[3]==17||attributes[3]==18||attributes[3]==20)
                &&drawHints)
        {
            drawHints = false;
        }
    }

    /**
     * Returns null; paint gets its sprite from getAnimation instead.
     */
    public byte[][] getFrames()
    {
        return null;
    }
    
    /**
     * Refuses hits when stats[4] is exactly -1, when flags 16 or 8 are missing or 8192 is set, in
     * states 12, 20, 22 and 26, and in states 13 to 16 while isHitting() is true; otherwise a body
     * box must exist.
     */
    public boolean canBeHit()
    {
        // The null check guards the hp read when no stats array has been made yet.
        if (stats != null && stats[4] == -1)
        {
            return false;
        }
        if (hasFlag(16) && hasFlag(8) && !hasFlag(8192))
        {
                if (attributes[3] == 12
                        || (attributes[3] == 13 && isHitting())
                        || (attributes[3] == 14 && isHitting())
                        || (attributes[3] == 15 && isHitting())
                        || (attributes[3] == 16 && isHitting())
                        || attributes[3] == 22
                        || attributes[3] == 26
                        || attributes[3] == 20)
                {
                    return false;
                }
                if (getBodyBox() == null)
                {
                    return false;
                }
            return true;
        }
        return false;
    }

    /**
     * Switches state: records the old one in savedState, zeroes stateTimer, reapplies facing and
     * direction, sets the frame and stats[2], and updates shot entry 0 when active.
     */
    public void setState(short state)
    {
        // While in state 15, a request for 13, 14 or 15 becomes 15, so those states cannot cut the
        // current one short; the call still zeroes its timer.
        if ((state == 13 || state == 14 || state == 15) &&(attributes[3]==15))
        {
            state = 15;
        }
        this.savedState = this.attributes[3];
        this.attributes[3] = state;
        this.stateTimer = 0;
        applyFacing();
        applyDirection();
        // Leaving state 1 zeroes attackOffset; a 4 + attackOffset value has already been worked
        // out by the caller, so the chosen state is not affected.
        switch (savedState)
        {
            case 1:
                attackOffset = 0;
                break;
        }
        switch (attributes[3])
        {
            // Entering state 10 ends any patrol.
            case 10:
                stats[42] = 1;
                break;
        }
        onStateChanged();
        
        // Read after onStateChanged, so the new state's frame is already in place; every move call
        // then passes this value.
        this.stats[2] = (short) getSequenceLength();
        // While on a layer-2 tile of value 3, states 1 and 2 send value 6 to shot entry 0 and
        // every other state sends 7.
        if (active)
        {
            boolean moving = false;
            switch (attributes[3])
            {
                case 1:case 2:
                    moving = true;
                    break;
            }
            if (moving)
            {
                this.updateShot(0, Game.shotKind,
                        (short) 6, this.attributes[8],
                        this.attributes[9], false, (byte) -1);
            } 
            else
            {
                this.updateShot(0, Game.shotKind,
                        (short) 7, this.attributes[8],
                        this.attributes[9], false, (byte) -1);
            } 
        }
    }

    /**
     * On a hit frame, every other enemy that is near, busy, hittable and overlapped by this attack
     * box is put into state 13 + getHitKind() and damaged, then strikeAll checks the objects.
     */
    public void attackNearby()
    {
        if (!this.isFrameDone() || !this.isHitFrame())
        {
            return;
        }
        SpriteActor hit = null;
        for (int i = 0; i < Game.enemyCount; i++)
        {
            if ((hit = Game.actors[Game.enemyIds[i]]) == null || hit == this)
            {
                continue;
            }
            if (!this.isNear(hit) || !hit.isBusy() || !hit.canBeHit())
            {
                continue;
            }
            if (Collision.rectsIntersect(this.getAttackBox(), hit.getBodyBox()))
            {
                // The victim is turned by comparing x positions and given this enemy's mirror
                // flag.
                hit.direction = SpriteActor.compare(hit.attributes[8], this.attributes[8]);
                hit.facing = this.attributes[16];
                hit.setState((short) (13 + this.getHitKind()));
                // takeHit subtracts the attacker's damage plus this value, so an Enemy victim
                // loses exactly 5 hp, e.g. 30 + (-25) = 5, while its armor still drops by the full
                // 30.
                hit.takeHit(this, -(this.stats[8] - 5));
            }
        }
        this.strikeAll();
    }

    /**
     * Calls takeHit with 0 extra on every listed object that is near, hittable and overlapped by
     * this enemy's attack box.
     */
    private void strikeAll()
    {
        SpriteActor hit = null;
        for (int i = 0; i < Game.objectCount; i++)
        {
            if ((hit = Game.actors[Game.objectIndices[i]]) == null)
            {
                continue;
            }
            if (!this.isNear(hit) || !hit.canBeHit())
            {
                continue;
            }
            if (Collision.rectsIntersect(this.getAttackBox(), hit.getBodyBox()))
            {
                hit.takeHit(this, 0);
            }

        }

    }

    /**
     * Melee hit on the player, only on a finished hit frame.
     */
    public void attackPlayer()
    {
        if (!this.isFrameDone() || !this.isHitFrame())
        {
            return;
        }
        // attacking is cleared on each hit frame and set again only if this one lands.
        attacking = false;
        if (Game.player != null && Game.player.canBeHit() && isNear(Game.player)
                && Collision.rectsIntersect(this.getAttackBox(), Game.player.getBodyBox()))
        {
            // The player is turned by x comparison, mirrored opposite to this enemy and put into
            // state 23 + getHitKind().
            Game.player.direction = SpriteActor.compare(Game.player.attributes[8], this.attributes[8]);
            Game.player.facing = SpriteActor.invert(this.attributes[16]);
            Game.player.setState((short) (23 + this.getHitKind()));
            // Hit strength of the current animation frame scales the extra damage: strength 3
            // gives (3 - 1) × 20 = 40 and, being above 2, also calls Game.shake(1, 400); strength
            // 1 adds 0.
            int i = Game.animations[this.attributes[6]].getHitStrength(this.attributes[7], animFrames[0]);
            Game.player.takeHit(this, (i - 1) * 20);
            if (i > 2)
            {
                Game.shake(1, 400);
            }
            attacking = true;
        }
        this.strikeAll();
    }

    /**
     * Applies a hit from actor l: hp falls by l's damage plus stamina, armor by l's damage alone,
     * and low values force state 12 (hp) or 15 (armor); returns false only when flag 8192 already
     * blocks hits.
     */
    public boolean takeHit(SpriteActor l, int stamina)
    {
        if (hasFlag(8192))
        {
            return false;
        }
        // Any hit ends a patrol in progress.
        if (stats[42] == 0)
            stats[42] = 1;
        // E.g. hp 100, attacker damage 20 and stamina 10 leave 70; a negative stamina lowers the
        // loss.
        stats[4] -= (l.stats[8] + stamina);
        if (stats[4] <= 0)
        {
            // A kill adds one to PlayerCharacter.lastScore and may spawn the actor from stats[44]
            // on a stats[45] percent roll, if it is a Turret.
            PlayerCharacter.lastScore++;
            if (Collision.chancePercent(stats[45])) {
                SpriteActor disk2 = Game.getActor(stats[44]);
                if(disk2 instanceof Turret) {
                    ((Turret)Game.spawn(disk2 ,false)).setPosition(attributes[8],attributes[9]);
                }
            }
            // In state 20 the death is left to that state's own end check.
            if (attributes[3] != 20)
            {
                this.setState((short) 12);
                this.setFlags(16384);
            }
        }
        // Armor refills only if more than five ticks passed since the previous hit. With armor 10
        // and attacker damage 4, hits inside that window take it 10 → 6 → 2 → -2, forcing state 15
        // on the third.
        if (framesSinceHit > 5)
        {
            stats[20] = stats[19];
        }
        framesSinceHit = 0;
        stats[20] -= l.stats[8];
        // States 12, 17, 18 and 20 are not interrupted by an armor break.
        if (stats[20] <= 0 && attributes[3] != 12 && attributes[3] != 17 && attributes[3] != 18 && attributes[3] != 20)
        {
            this.setState((short) 15);
        }
        // Updates the hp bar for this enemy's head id with current and max hp, then prints a debug
        // line.
        LevelRenderer.setHpBar(this.getHeadId(),this.stats[4],this.stats[5], 20);
        System.out.println("actorID=" + this.attributes[1] + ",headID=" + this.getHeadId() + ",hp=" + this.stats[4] + ",maxhp="+this.stats[5]);
        return true;
    }

    // maps the angle to the target (0-255) to one of eight direction indices
    private short directionTo(int nx, int ny, int sections)
    {
        int _dx, _dy;
        _dx = nx - attributes[8];
        _dy = ny - attributes[9];
        // a is the angle Collision.angleOf gives for the offset from this enemy to the target
        // point.
        int a = Collision.angleOf(_dx, _dy);
        switch (sections)
        {
            case 8:
                // Each index covers a 32-wide band starting after 16: (16,48] 7, (48,80] 3,
                // (80,112] 6, (112,144] 0, (144,176] 4, (176,208] 2, (208,240] 5, and anything at
                // or below 16 or above 240 gives 1; e.g. a = 128 returns 0.
                if (16 < a && a <= 48)
                {
                    return 7;
                };
                if (48 < a && a <= 80)
                {
                    return 3;
                };
                if (80 < a && a <= 112)
                {
                    return 6;
                };
                if (112 < a && a <= 144)
                {
                    return 0;
                };
                if (144 < a && a <= 176)
                {
                    return 4;
                };
                if (176 < a && a <= 208)
                {
                    return 2;
                };
                if (208 < a && a <= 240)
                {
                    return 5;
                };
                return 1;
        }
        // Any section count other than 8 gives -1; every caller here passes 8.
        return -1;
    }

    /**
     * Head id passed to LevelRenderer.setHpBar, stored in attributes[49].
     */
    public short getHeadId()
    {
        return attributes[49];
    }
}
