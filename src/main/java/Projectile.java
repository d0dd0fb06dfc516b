/*
 * Manages a fixed pool of 40 projectiles through static calls made each frame. A slot is live
 * while state[0] holds its own index and free at -1; softFlag stays at the lowest free slot, or 40
 * when all are taken, and adjFlag counts live slots. A live projectile marks map layer 3 at its
 * pixel with -127 plus its slot, and clears that mark on every move and on destroy. updateAll
 * moves each shot along a falling arc with one bounce and an optional fuse and calls checkHit,
 * while queueAll and paint feed rendering.
 */
import javax.microedition.lcdui.Graphics;

public final class Projectile
{

	// state: 0 slot, 1 phase, 2 flags, 3 sprite set, 4 anim, 5 next anim, 6 x, 7 y,
	// 8 z, 9 x speed, 10 y speed, 11 z speed, 14 damage, 15 unused marker, 16 fuse seconds
	private int[]  state = new int[17];
	private SpriteActor  owner;
	private int grenadeFlag;
	private int fuseTimer;
	private boolean landed;
	private short[]  frames = new short[2];
	private static int damageBase = 0;
	private int hitOffset;
	// columns: anim, next anim, x speed, y speed, z speed, fuse seconds, damage, hit state offset
	private static byte pParams[][] = {
	{0, 1, 12, 0, 0, -1, 127, 2},
	{2, 3, 12, 0, 0, -1, 100, 0},
	{4, 5, 12, 0, 0, -1, 0, 0},
	{6, 7, 12, 0, 4, 0, 20, 6},
	{8, 9, 12, 0, 0, -1, 0, 2},
	{10, 11, 12, 0, 0, -1, 0, 0}
	};

	private static final int DESTROY_FLAG = -1;
	private static int adjFlag = 0;
	private static int softFlag = 0;
	private static final int MAX_PROJECTILES = 40;
	public static Projectile[] pool;
	static 
	{
		pool = new Projectile[MAX_PROJECTILES];
		for (  int i = 0; i < MAX_PROJECTILES; i++ )
		{
			pool[i] = new Projectile();
			pool[i].state[0] = DESTROY_FLAG;
		}
	}

	private int age;
	private int collx;
	private int collz;
	
	public static void destroyAll()
	{
		for ( int i = 0; i < MAX_PROJECTILES; i++ )
			if (pool[i].state[0] >= 0)
				pool[i].destroy();
	}
	
	public static Projectile spawn(String type, int kind, boolean flip, int pX, int pY, int pZ, SpriteActor pOwner)
	{
		// Enemy shots get 21 (bits 1, 4, 16), player shots get 25 (bits 1, 8, 16), and any other
		// owner gets 29 (bits 1, 4, 8, 16).
		int pFlags;
		
		// hit flags depend on who fired the projectile
		if (pOwner instanceof Enemy)
			pFlags = 21;
		else if (pOwner instanceof PlayerCharacter)
			pFlags = 25;
		else
			pFlags = 29;
		
		// spawnRaw copies damageBase into hitOffset and then resets it, so a direct spawnRaw call
		// gets an offset of 0.
		damageBase = pParams[kind][7];
		// 0x20 marks a flipped projectile moving to the right
		return spawnRaw( type, flip ? pFlags | 0x20 : pFlags, Game.projectileSprite, pParams[kind][0], pParams[kind][1], pX, pY, pZ, flip ? (int) pParams[kind][2] : -pParams[kind][2], pParams[kind][3], pParams[kind][4], pParams[kind][5], pOwner, pParams[kind][6] );
		
	}

	/**
	 * Returns null when the pool is full, or when bit 2 is set and layer 1 holds a tile above -1
	 * at the spawn point.
	 */
	public static Projectile spawnRaw( String type, int pFlags, int pSpriteSet, int pAnim, int pNext, int pX, int pY, int pZ, int pXspd, int pYspd, int pZspd, int pFuse, SpriteActor pOwner, int pAtk )
	{
		Projectile pNewProjectile;
		int index;
		if (softFlag == Projectile.MAX_PROJECTILES )
		{
			pNewProjectile = null;
		}
		else if (0!=(pFlags & 2) && (Game.map.getTile( (byte)1, pX, pY ) > -1))
		{
			pNewProjectile = null;
		}
		else
		{
			pNewProjectile = Projectile.pool[softFlag];
			pNewProjectile.state[0] = softFlag;
			pNewProjectile.state[1] = 0;
			pNewProjectile.state[2] = pFlags;
			pNewProjectile.state[3] = pSpriteSet;
			pNewProjectile.state[4] = pAnim;
			pNewProjectile.state[5] = pNext;
			pNewProjectile.state[6] = pX;
			pNewProjectile.state[7] = pY;
			
			pNewProjectile.setTrajectory( pZ, pXspd, pYspd, pZspd );

			pNewProjectile.state[16] = pFuse;
			pNewProjectile.owner = pOwner;
			pNewProjectile.fuseTimer = -1;

			Game.map.setTileAtPixel( (byte)3, pNewProjectile.state[6], pNewProjectile.state[7], (byte)(-127 + pNewProjectile.state[0]) );
			
			// Scans upward for the next free slot; if there is none, softFlag ends at 40 and later
			// spawns return null.
			index = ++softFlag;
			
			// move softFlag to the next free slot
			for ( ; index < MAX_PROJECTILES; )
			{
				if (Projectile.pool[index].state[0] < 0)
				{
					softFlag = index;
					break;
				}
				index++;
				softFlag++;
			}

			Projectile.adjFlag++;
			
		}
		
		if ( pNewProjectile != null )
		{
			pNewProjectile.state[14] = pAtk;
			pNewProjectile.hitOffset = damageBase;
			pNewProjectile.state[15] = 1;
			pNewProjectile.grenadeFlag = 0;
			pNewProjectile.landed = false;
			// type must be non-null here; "grenade" keeps gravity acting on a shot that has height
			// but no vertical speed.
			if ( 	type.equals( "grenade" ) )
			{
				pNewProjectile.grenadeFlag = 1;
			}
		}
		
		damageBase = 0;
		return pNewProjectile;
	}
	
	/**
	 * With no follow-up animation (-1) the slot is freed; otherwise phase 1 starts, in which
	 * updateAll only checks hits.
	 */
	private void advance()
	{
		if ( state[5] == -1 )
		{
			destroy();
		}
		else
		{
			state[4] = state[5];
			state[1] = 1;
		}
	}

	private void destroy()
	{
		// Keeps softFlag at the lowest free slot.
		if (state[0] < softFlag)
		{
			softFlag = state[0];
			if(state[0]<0)
			System.out.println("destroy(): error!");
		}
		state[0] = DESTROY_FLAG;
		owner = null;
		Projectile.adjFlag--;
		Game.map.setTileAtPixel( (byte)3, state[6], state[7], (byte)0 );
	}

	public final void paint(Graphics g, int x, int y )
	{
		// Draws the sprite raised by its height z.
		y -= state[8];
		AnimatedSprite p = null;
		p = Game.animations[state[3]];
		p.draw( g, state[4], frames[0], x, y, (state[2] & 0x20) == 32 );
		// fuseTimer*timeScale/1000 converts the remaining ticks back to whole seconds, rounding
		// down.
		if(fuseTimer>=0){
			g.setColor(0xff0000);
			// fuse is counted in 70 ms ticks
			g.drawString(String.valueOf(fuseTimer*Game.timeScale/1000), x, y-10, Graphics.BOTTOM|Graphics.HCENTER);	
		}
		
	}

	private void setTrajectory( int pZ, int pXspd, int pYspd, int pZspd )
	{
		state[8] = pZ;
		state[9] = pXspd;
		state[10] = pYspd;
		state[11] = pZspd;
		age = 0;
	}
	
	public static void updateAll()
	{
		Projectile pPro = null;
		for (int i = MAX_PROJECTILES-1; i >= 0;i--)
		{
			if ( Projectile.pool[i].state[0] >= 0 )
			{
				pPro = Projectile.pool[i];
				AnimatedSprite temp = Game.animations[pPro.state[3]];
				temp.advance( (short)pPro.state[4], pPro.frames );
				
				// A running fuse freezes the shot; once it counts down to -1, control falls
				// through to advance() below.
				if (pPro.fuseTimer >= 0)
				{
					pPro.fuseTimer--;
					if (pPro.fuseTimer != -1)
						continue;
				}
				else
				{
					// Phase 1 plays in place and deals hits every frame until both frame entries
					// return to 0.
					if (pPro.state[1] == 1)
					{
						checkHit(pPro);
						if ( (pPro.frames[0]==0) && (pPro.frames[1]==0) )
						{
							pPro.destroy();
						}
						continue;
					}
					
					// A hit in flight skips movement and goes straight to advance().
					boolean hit = checkHit(pPro);
					if (!hit)
					{
						pPro.collx = pPro.state[6];
						pPro.collz = pPro.state[7];
						
						pPro.age++;

						if (pPro.state[9] != 0)
							pPro.collx += pPro.state[9];
						if (pPro.state[10] != 0)
							pPro.collz += pPro.state[10];

						if ( (pPro.state[11] != 0) || ((pPro.state[8] > 0) && (pPro.grenadeFlag>0)))
						{
							
							// z changes by zSpeed*age - 4*age² each tick; a shot with z speed 4
							// starting at z 20 goes to 20, then 12, then -12, and lands.
							pPro.state[8] += pPro.state[11] * pPro.age + ((-8 * pPro.age * pPro.age)>>1);
							// It also lands one step early if repeating this tick's change would
							// reach the ground.
							if ((pPro.state[8] <= 0) || (pPro.state[11] * pPro.age + ((-8 * pPro.age * pPro.age)>>1) + pPro.state[8] <= 0))
							{
								pPro.setTrajectory( 0, 0, 0, 0 );
								hit = true;
							}
							else
							{
								hit = false;
							}
						}
						else
						{
							hit = false;
						}
						
						// on the ground: bounce once, then start the fuse
						if ( hit )
						{
							// The first landing bounces the shot to height 30 with speeds 2, 2, 3;
							// the second ends the flight for a fuse of -1 or starts a fuse of
							// seconds*1000/timeScale ticks.
							if (!pPro.landed)
							{
								pPro.landed = true;
								pPro.setTrajectory( 30, 2, 2, 3 );
							}
							else
							{
								if (pPro.state[16] == -1)
								{
									pPro.advance();
									continue;
								}
								
								pPro.fuseTimer = (pPro.state[16] * 1000) / Game.timeScale;
							}
						}
						
						// Leaving viewBounds ends the flight.
						if (Collision.pointInRectLimit( pPro.collx, pPro.collz, Game.viewBounds ))
						{
							// Without bit 1, a move needs bit 2 and an unblocked target tile;
							// spawn always sets bit 1.
							if ((pPro.state[2] & 1) != 1 && ((pPro.state[2] & 2) != 2 || Game.map.isBlocked( pPro.collx, pPro.collz )))
							{
								pPro.advance();
								continue;
							}
							
							Game.map.setTileAtPixel( (byte)3, pPro.state[6], pPro.state[7], (byte)0 );
								
							pPro.state[6] = pPro.collx;
							pPro.state[7] = pPro.collz;
							Game.map.setTileAtPixel( (byte)3, pPro.state[6], pPro.state[7], (byte)(-127 + pPro.state[0]) );
							continue;
						}
						
						pPro.advance();
						continue;
					}
				}
				
				pPro.advance();
			}
		}
	}

	public static void queueAll()
	{
		for (int i = MAX_PROJECTILES-1; i >= 0;i--)
		{
			if ( Projectile.pool[i].state[0] >= 0 )
			{
				Projectile p = Projectile.pool[i];

				// Height is not queued here; paint subtracts it from y.
				RenderQueue.insert( (short)i, (byte)2, (short)p.state[6], (short)p.state[7], (short)0 );
			}
		}
	}

	/**
	 * Uses the current frame's type-2 box lifted by z; a target counts only if its attributes[9]
	 * is within half a tile height of the projectile's y and its body box overlaps.
	 */
	private static boolean checkHit( Projectile p )
	{
		boolean flag = false;
		short[] box = Game.animations[p.state[3]].getBox( (byte) 2, p.state[4], p.frames[0] );
		Collision.offsetRect( box, p.state[6], p.state[7] - p.state[8]);
		
		// flag 4: collide against Game.players
		if((p.state[2] & 4) == 4)
		{
			// Every qualifying player is hit, with facing set by the sign of x speed and state set
			// to 23 plus hitOffset.
			for (int i = 0; i < Game.players.length; i++)
			{
				short[] bodyBox = Game.players[i].getBodyBox();
				if (Math.abs(Game.players[i].attributes[9] - p.state[7]) < (Game.map.getTileHeight() >> 1)
						&& Collision.rectsIntersect( box, bodyBox )
						&& Game.players[i].canBeHit())
				{
					if(p.state[9]>0){
						Game.players[i].direction = SpriteActor.isOne((short)1);
					}
					else{
						Game.players[i].direction = SpriteActor.isOne((short)0);
					}
					Game.players[i].setState((short)(23+p.hitOffset));
					Game.players[i].takeHit(p.owner, p.state[14]);
					flag = true;
				}
			}
		}
		
		// flag 8: collide against the first Enemy actor
		if((p.state[2] & 8) == 8)
		{
			// Only the first qualifying Enemy is hit, with state set to 13 plus hitOffset.
			for (int i = 0; i < Game.actorCount; i++)
			{
				SpriteActor e;
				if(((e = Game.actors[Game.actorIds[i]])!=null)
						&&(!e.hasFlag(8192))
						&&(e.canBeHit())
						&&(Math.abs(e.attributes[9] - p.state[7]) < (Game.map.getTileHeight() >> 1))
						&&(Collision.rectsIntersect( box, e.getBodyBox() ))
						&&(e instanceof Enemy))
				{
					if(p.state[9]>0){
						e.direction = SpriteActor.isOne((short)1);
					}
					else{
						e.direction = SpriteActor.isOne((short)0);
					}
					e.setState((short)(13+p.hitOffset));
					e.takeHit(p.owner, p.state[14]);
					flag = true;
					break;
				}
			}
		}
		
		// flag 16: collide against Guard and Enemy2 actors
		if((p.state[2] & 0x10) == 16)
		{
			// Returns on the first qualifying Guard or Enemy2 and leaves its state unchanged.
			for (int i = 0; i < Game.actorCount; i++)
			{
				SpriteActor e;
				if(((e = Game.actors[Game.actorIds[i]])!=null)
						&&(!e.hasFlag(8192))
						&&(e.canBeHit())
						&&(Math.abs(e.attributes[9] - p.state[7]) < (Game.map.getTileHeight() >> 1))
						&&(Collision.rectsIntersect( box, e.getBodyBox() )))
				{
					if(e instanceof Guard)
					{
						if(p.state[9]>0){
							e.direction = SpriteActor.isOne((short)1);
						}
						else{
							e.direction = SpriteActor.isOne((short)0);
						}
						e.takeHit(p.owner, p.state[14]);
						return true;
					}
					if(e instanceof Enemy2)
					{
						if(p.state[9]>0){
							e.direction = SpriteActor.isOne((short)1);
						}
						else{
							e.direction = SpriteActor.isOne((short)0);
						}
						e.takeHit(p.owner, p.state[14]);
						return true;
					}
				}
			}
		}
		return flag;
	}
}
