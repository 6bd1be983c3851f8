public final class Game
{
	/*----------------------------------------------------------------------------------------------*/
	/* ATTRIBUTES                                                                                   */
	/*----------------------------------------------------------------------------------------------*/

	// Class
	MapScreen map;

	// Graphic
	Actor[] sprites;
	Enemy[] enemies;
	Player[] npcs;

	// Level
	public static byte[] order = { 0, 1, 2 };
	public static byte playerIndex = 0;
	byte stage;

	// Interface
	public static boolean paused = false;

	// Constants
	public static final byte STATE_JUMP = 4;

	// Attributes
	public static byte capacity = 3;
	public static byte defaultMode = 3;
	short delay2;
	byte[] buffer;

	// Flags
	boolean actionTaken = false;	// SET IF ANY INTERACTION;
	boolean busy = false;

	// Counters
	byte lastKey = -1;
	int offsetX = 0;
	int cursorX = 0;
	byte eventIndex = 0;

	// Modifiers
	byte mode = 1;
	byte armorLevel = 0;

	// Booleans
	boolean disabled = false;

	// Events
	boolean ended = false;
	boolean isVisible = false;
	short counterValue = 0;	/* EVENT---TIMER */

	// Constants
	public static final byte MODE_GAME = 1;

	// Resources
	byte[] frameData = new byte[5];



	public static final byte STATE_IDLE2 			= 0;

	public static final byte ACTION_WALK	= 1;
	public static final byte ACTION_JUMP	= 2;
	public static final byte ACTION_ATTACK	= 3;





	/*----------------------------------------------------------------------------------------------*/
	/* INTERACTION---METHODS                                                                       */
	/*----------------------------------------------------------------------------------------------*/

	public void applyAction(byte id, byte kind)
	{
		int objIndex;

		// kind 0 looks up an item and any other value a trigger. -1 from either lookup means
		// nothing was found.
		if (kind == 0)
		{
			objIndex = findItem(id);
		}
		else
		{
			objIndex = findTrigger(id);
		}

		if ((objIndex != -1) && !busy)
		{
			// AUTOMATIC---OBJECTS------------------------------------------------------------>>>
			if (map.objects[objIndex][9] == 0)
			{
				// ACTIVATE---OBJECT////////////////////////////////////////////////////////////
				map.setObjectState((byte) objIndex, (byte) 1);

				if (map.findIdleSibling((byte) objIndex) != -1)
				{
					// DEACTIVATE---OBJECT//////////////////////////////////////////////////////
					int linked = map.findIdleSibling((byte) objIndex);
					map.setObjectState((byte) linked, (byte) 0);

					// SYNCHRONIZED---OBJECTS///////////////////////////////////////////////////
					if (map.objects[linked][12] != 0)
					{
						// Flips the object at linked + 1 between states 0 and 1 by its column 3.
						// The next row must exist when column 12 of linked is nonzero.
						map.setObjectState((byte) (linked + 1), ((map.objects[linked + 1][3] == 0) ? (byte) 1 : ((byte) 0)));
					}
				}
			}

			// MANUAL---OBJECTS---------------------------------------------------------------->>>
			else
			{
				// SINGLE---INSTANCE////////////////////////////////////////////////////////////
				if (map.objects[objIndex][10] != 0)
				{
					// MANUAL---OBJECTS////////////////////////////////////////////////////////
					if (map.objects[objIndex][12] == 0)
					{
						if (map.isSingleInstance(objIndex))
						{
							// DEACTIVATE/ACTIVATE//////////////////////////////////////////////
							if (map.findIdleSibling((byte) objIndex) != -1)
							{
								actionTaken = true;
								map.objects[objIndex][8] = 1;

								// DELETE---OTHER---INSTANCE////////////////////////////////////
								int linked = map.findIdleSibling((byte) objIndex);
								// Both the hand-over and busy depend on being near the partner,
								// while actionTaken and column 8 are set whatever the distance.
								if (isNear(map.objects[linked][0], map.objects[linked][1]))	// Must---be---near!
								{
									map.activateLinked(objIndex, (byte) 1);
									map.setObjectState((byte) linked, (byte) 0);
									isVisible = false;				// Sets---function---for---next---cycle.
									map.objects[linked][8] = 1;
									// While busy stays set, every later applyAction call is
									// ignored.
									busy = true;
								}
							}
						}

						// SEVERAL---INSTANCES/////////////////////////////////////////////////
						else
						{
							// State 2 is set on each call, but the timer is armed once per cycle.
							map.setObjectState((byte) objIndex, (byte) 2);

							// START---FUNCTION---FOR---NEXT---CYCLE
							if (!isVisible)
							{
								// Column 10 is nonzero here by the check above, so the timer
								// starts from a nonzero value. It is loaded only when no timer is
								// running, so a second press does not restart it.
								counterValue = map.objects[objIndex][10];
								isVisible = true;
							}
						}
					}
				}

				// MANUAL---ACTION---SIMPLE-------------------------------------------------->>>
				else
				{
					// FULFILL---CONDITION*////////////////////////////////////////////////////////////////////////
					actionTaken = true;
					Actor.actionPending = true;
					Actor.refreshPending = true;
					map.objects[objIndex][8] = 1;

					// DEACTIVATE--------------------------------------------------------------->> ACTIVATE<<< //
					if (map.findIdleSibling((byte) objIndex) != -1)
					{
						int linked = map.findIdleSibling((byte) objIndex);
						if (isNear(map.objects[linked][0], map.objects[linked][1]))	// Must---be---near!
						{
							// SINGLE---INSTANCE////////////////////////////////////////////////
							if (map.objects[objIndex][12] != 0)
							{
								map.setObjectState((byte) objIndex, (byte) 2);

								// START---FUNCTION---FOR---NEXT---CYCLE
								if (!isVisible)
								{
									// This branch loads the timer from column 11, not column 10.
									counterValue = map.objects[objIndex][11];
									isVisible = true;
								}
							}

							// ACTIVATE//////////////////////////////////////////
							else
							{
								map.setObjectState((byte) objIndex, (byte) 1);
							}

							// Deactivate---Partner---(OPENED/CLOSED)**
							map.setObjectState((byte) linked, (byte) 0);
							map.objects[linked][8] = 1;
							busy = true;
						}
					}
				}

			}
		}
	}

	private void resolveAttacks()
	{
		// Skipped only when neither enemies nor objects are loaded
		if ((enemies != null) || (MapScreen.objects != null))
		{
			// ATTACK---TRIGGERS------------------------>
			applyAction((byte) 2, (byte) 0);
			applyAction((byte) 2, (byte) 1);

			// ENEMIES----------------------------------------------------------->
			if (lastKey != -1)
			{
				loadEnemies(lastKey);
			}

			for (int i = 0; i < enemies.length; i++)
			{
				if (sprites[playerIndex].state == 8)
				{
					if (enemies[i].state != 7)
					{
						// Damage is dealt only on these three frames of each character's attack
						// animation. Other frames of state 8 pass through without effect.
						if (((playerIndex == 0) && ((sprites[playerIndex].frame == 16) || (sprites[playerIndex].frame == 20) || (sprites[playerIndex].frame == 24))) ||
							((playerIndex == 1) && ((sprites[playerIndex].frame == 19) || (sprites[playerIndex].frame == 23) || (sprites[playerIndex].frame == 27))) ||
							((playerIndex == 2) && ((sprites[playerIndex].frame == 25) || (sprites[playerIndex].frame == 31) || (sprites[playerIndex].frame == 36))))
						{
							// CONTACT---WITH---ENEMY**
							switch (enemies[i].kind)
							{
								case 0:
								case 1:
									// Kinds 0 and 1 use a 16x8 body, while kinds 2 and 5 use 16x16
									// and are only hurt while in state 6.
									if (Collision.overlaps((sprites[playerIndex].x + sprites[playerIndex].attackOffsetX), (sprites[playerIndex].y + sprites[playerIndex].attackOffsetY), sprites[playerIndex].attackWidth, sprites[playerIndex].attackHeight, enemies[i].x, enemies[i].y, 16, 8))
									{
										// CONTACT///////////////////////////////////
										enemies[i].health -= sprites[playerIndex].damage;

										if (enemies[i].kind == 1)
										{
											// Rebote---con---spada
											addEffect((enemies[i].x - 1), (enemies[i].y - 12), 0, 0);
											// Knockback pushes the enemy the way the player faces,
											// and state 6 is also what opens kinds 2 and 5 to
											// damage.
											enemies[i].direction = sprites[playerIndex].direction;
											// Enemy.timer is shared by all enemies, so a later
											// knockback restarts it for every enemy.
											Enemy.timer = 5;
											enemies[i].setState((byte) 6);
										}

										// ATTACK---WITH---WEAPON
										if (enemies[i].kind == 0)
										{
											addEffect((enemies[i].x - 1), (enemies[i].y - 12), 0, 0);
										}
									}
									break;

								case 2:
									if (Collision.overlaps((sprites[playerIndex].x + sprites[playerIndex].attackOffsetX), (sprites[playerIndex].y + sprites[playerIndex].attackOffsetY), sprites[playerIndex].attackWidth, sprites[playerIndex].attackHeight, enemies[i].x, enemies[i].y, 16, 16))
									{
										// VULNERABILITY---RANGE////////////////////////
										if (enemies[i].state == 6)
										{
											addEffect((enemies[i].x + ((enemies[i].direction == 2) ? -14 : 12)), (enemies[i].y - 19), 0, 0);
											enemies[i].health -= sprites[playerIndex].damage;
										}
									}
									break;

								case 5:
									if (Collision.overlaps((sprites[playerIndex].x + sprites[playerIndex].attackOffsetX), (sprites[playerIndex].y + sprites[playerIndex].attackOffsetY), sprites[playerIndex].attackWidth, sprites[playerIndex].attackHeight, enemies[i].x, enemies[i].y, 16, 16))
									{
										// VULNERABILITY---RANGES///////////////////////
										if (enemies[i].state == 6)
										{
											addEffect((enemies[i].x - 3), (enemies[i].y - 5), 0, 0);
											enemies[i].health -= sprites[playerIndex].damage;
										}
									}
									break;
							}
						}
					}
				}
			}
		}
	}

	public void update()
	{
		resolveAttacks();
		updateObjects();

		// OBJETOS-------------------------------------->>>
		tryAction();
		handleSwapTile();

		// FLAGS---------------------------------------->
		updateTileFlags();

		// COLLECT---ITEMS-------------------------------------->>>
		collectItems();

		startTurn();
	}

	public void alignSprite()
	{
		switch (sprites[playerIndex].direction)
		{
			// TURN---SPRITE-----------------
			case 0:
				sprites[playerIndex].y = (map.actors[armorLevel][1] + 8);
				// Keeps the player's horizontal offset from the actor when facing up or down.
				// Lines 321 and 326 keep the vertical offset in cursorX when facing sideways.
				offsetX = (sprites[playerIndex].x - map.actors[armorLevel][0]);
				break;

			case 1:
				sprites[playerIndex].y = (map.actors[armorLevel][1] - 32);
				offsetX = (sprites[playerIndex].x - map.actors[armorLevel][0]);
				break;

			case 2:
				sprites[playerIndex].x = (map.actors[armorLevel][0] + 32);
				cursorX = (map.actors[armorLevel][1] - sprites[playerIndex].y);
				break;

			case 3:
				sprites[playerIndex].x = (map.actors[armorLevel][0] - 16);
				cursorX = (map.actors[armorLevel][1] - sprites[playerIndex].y);
				break;
		}

		// CHANGE---MODE
		if (defaultMode >= map.actors[armorLevel][6])
		{
			Actor.animMode = 2;
		}
		else
		{
			Actor.animMode = 0;
		}

		// CHANGE---ANIM
		sprites[playerIndex].playAnimation((byte) 87);

		// SWAP---DELAY
		map.actors[armorLevel][7] = 1;
	}

	public boolean grabBlock()
	{
		if (sprites[playerIndex].state == 5)
		{
			switch (sprites[playerIndex].direction)
			{
				case 0:
					if (map.findHotspot((sprites[playerIndex].x + (MapScreen.TILE_SIZE / 2)), (sprites[playerIndex].y - (MapScreen.TILE_SIZE / 2) - 2)) != -1)
					{
						eventIndex = (byte) map.findHotspot((sprites[playerIndex].x + (MapScreen.TILE_SIZE / 2)), (sprites[playerIndex].y - (MapScreen.TILE_SIZE / 2) - 2));
						// setState is only called when the block is not already in state 5, so
						// holding the grab does not re-enter it every tick.
						if (npcs[eventIndex].state != 5)
						{
							npcs[eventIndex].setState((byte) 5);
						}
						// The grabbed block faces opposite the player: player 0 gives block 1, 1
						// gives 0, 3 gives 2 and 2 gives 3.
						npcs[eventIndex].direction = 1;
						return true;
					}
					break;

				case 1:
					if (map.findHotspot((sprites[playerIndex].x + (MapScreen.TILE_SIZE / 2)), (sprites[playerIndex].y + 2)) != -1)
					{
						eventIndex = (byte) map.findHotspot((sprites[playerIndex].x + (MapScreen.TILE_SIZE / 2)), (sprites[playerIndex].y + 2));
						if (npcs[eventIndex].state != 5)
						{
							npcs[eventIndex].setState((byte) 5);
						}
						npcs[eventIndex].direction = 0;
						return true;
					}
					break;

				case 3:
					if (map.findHotspot((sprites[playerIndex].x + MapScreen.TILE_SIZE + 2), (sprites[playerIndex].y - (MapScreen.TILE_SIZE / 4))) != -1)
					{
						eventIndex = (byte) map.findHotspot((sprites[playerIndex].x + MapScreen.TILE_SIZE + 2), (sprites[playerIndex].y - (MapScreen.TILE_SIZE / 4)));
						if (npcs[eventIndex].state != 5)
						{
							npcs[eventIndex].setState((byte) 5);
						}
						npcs[eventIndex].direction = 2;
						return true;
					}
					break;

				case 2:
					if (map.findHotspot((sprites[playerIndex].x - 2), (sprites[playerIndex].y - (MapScreen.TILE_SIZE / 4))) != -1)
					{
						eventIndex = (byte) map.findHotspot((sprites[playerIndex].x - 2), (sprites[playerIndex].y - (MapScreen.TILE_SIZE / 4)));
						if (npcs[eventIndex].state != 5)
						{
							npcs[eventIndex].setState((byte) 5);
						}
						npcs[eventIndex].direction = 3;
						return true;
					}
					break;
			}
		}
		return false;
	}

	public boolean snapToTile()
	{
		if (!MapScreen.spotlightOn && !actionTaken)
		{
			// Only character 2 drops blocks, and only in a mode above MODE_GAME while in state 5.
			if ((playerIndex == 2) && (mode > MODE_GAME) && (sprites[playerIndex].state == 5) && !map.isGuardBlocked(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8))
			{
				// VARIABLES-----------------------------------------------------------------------------------------------//
				int playerX = sprites[playerIndex].x;
				int playerY = sprites[playerIndex].y;

				switch (sprites[playerIndex].direction)
				{
					case 0:
						// DETECT---WALL//////////////////////////////////////////////////////////////////////////
						if (map.isInteractable((playerX + 8), (playerY - 9), true) || map.isInteractable((playerX + 8), (playerY - 9), false))
						{
							// Drop---block------------------------------------------------------////////////////////

							// CALCULATE---BRICK*****************
							map.patrolPoints[0][0] = (short) ((((playerX + 8) / MapScreen.TILE_SIZE) * MapScreen.TILE_SIZE));
							// Integer division snaps to the tile grid, and adding a tile stores
							// the bottom edge of that row. With a tile size of 16, y 37 gives (37
							// / 16) * 16 + 16 = 48. Java division truncates toward zero, so
							// negative coordinates round up rather than down.
							map.patrolPoints[0][1] = (short) ((((playerY - 9) / MapScreen.TILE_SIZE) * MapScreen.TILE_SIZE) + MapScreen.TILE_SIZE);
							return true;
						}
						break;

					case 1:
						// DETECT---WALL//////////////////////////////////////////////////////////////////////////
						if (map.isInteractable((playerX + 8), (playerY + 1), true) || map.isInteractable((playerX + 8), (playerY + 1), false))
						{
							// Drop---block------------------------------------------------////////////////////////

							// CALCULATE---BRICK*******************
							map.patrolPoints[0][0] = (short) ((((playerX + 8) / MapScreen.TILE_SIZE) * MapScreen.TILE_SIZE));
							map.patrolPoints[0][1] = (short) ((((playerY + 1) / MapScreen.TILE_SIZE) * MapScreen.TILE_SIZE) + MapScreen.TILE_SIZE);
							return true;
						}
						break;

					case 2:
						// DETECT---WALL//////////////////////////////////////////////////////////////////////////
						if (map.isInteractable((playerX - 1), (playerY - 4), true) || map.isInteractable((playerX - 1), (playerY - 4), false))
						{
							// Drop---block---------------------------------------////////////////////////////////

							// CALCULATE---BRICK*********************
							map.patrolPoints[0][0] = (short) ((((playerX - 1) / MapScreen.TILE_SIZE) * MapScreen.TILE_SIZE));
							map.patrolPoints[0][1] = (short) ((((playerY - 4) / MapScreen.TILE_SIZE) * MapScreen.TILE_SIZE) + MapScreen.TILE_SIZE);
							return true;
						}
						break;

					case 3:
						// DETECT---WALL//////////////////////////////////////////////////////////////////////////
						if (map.isInteractable((playerX + 17), (playerY - 4), true) || map.isInteractable((playerX + 17), (playerY - 4), false))
						{
							// Drop---block----------------------------------////////////////////////////////////////

							// CALCULATE---BRICK*************************
							map.patrolPoints[0][0] = (short) ((((playerX + 17) / MapScreen.TILE_SIZE) * MapScreen.TILE_SIZE));
							map.patrolPoints[0][1] = (short) ((((playerY - 4) / MapScreen.TILE_SIZE) * MapScreen.TILE_SIZE) + MapScreen.TILE_SIZE);
							return true;
						}
						break;
				}
			}
		}
		return false;
	}

	public boolean inDoorway()
	{
		if (playerIndex == 2)
		{
			if (sprites[playerIndex].state == 5)
			{
				if (sprites[playerIndex].direction == 0)
				{
					// The door check applies only on stages 113 and 32, with the door in object
					// row 0.
					if ((stage == 113) || (stage == 32))
					{
						if (map.objects[0][3] == 1)
						{
							// CASTLE---DOOR---ON/////////////////////////////////////////
							if (((sprites[playerIndex].x + 8) > (map.objects[0][0] + 8)) && ((sprites[playerIndex].x + 8) < (map.objects[0][0] + 24)))
							{
								// The probe 10 above the player must fall strictly within the 16
								// units above the door's y.
								if (((sprites[playerIndex].y - 10) < map.objects[0][1]) && ((sprites[playerIndex].y - 10) > (map.objects[0][1] - 16)))
								{
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	public boolean canStep()
	{
		// STEP-UP////////////////////////////////////////////////////////////////////////////////////////////////>>>
		if (sprites[playerIndex].state == 5)
		{
			switch (sprites[playerIndex].direction)
			{
				// STEP-UP/////////////////////////////////////
				case 0:
					// Both front corners must find an actor, one unit in from each side, but only
					// the actor under the first probe is kept.
					if (map.findActorAt((sprites[playerIndex].x + 1), sprites[playerIndex].y - (MapScreen.TILE_SIZE / 2) - 2) != -1)
					{
						if (map.findActorAt(((sprites[playerIndex].x + MapScreen.TILE_SIZE) - 1), sprites[playerIndex].y - (MapScreen.TILE_SIZE / 2) - 2) != -1)
						{
							// OVERLAPPED---CHARACTER-----------------
							armorLevel = (byte) map.findActorAt((sprites[playerIndex].x + 1), sprites[playerIndex].y - (MapScreen.TILE_SIZE / 2) - 2);
							// A step is refused when column 10 is 1 or column 8 is 2.
							if ((map.actors[armorLevel][10] != 1) && (map.actors[armorLevel][8] != 2))
							{
								return true;
							}
						}
					}
					break;

				case 1:
					if (map.findActorAt((sprites[playerIndex].x + 1), (sprites[playerIndex].y + 2)) != -1)
					{
						if (map.findActorAt((sprites[playerIndex].x + MapScreen.TILE_SIZE - 1), (sprites[playerIndex].y + 2)) != -1)
						{
							// OVERLAPPED---CHARACTER/////////////////////////////////////
							armorLevel = (byte) map.findActorAt((sprites[playerIndex].x + 1), (sprites[playerIndex].y + 2));
							if ((map.actors[armorLevel][10] != 1) && (map.actors[armorLevel][8] != 2))
							{
								return true;
							}
						}
					}
					break;

				case 2:
					if (map.findActorAt((sprites[playerIndex].x - 2), (sprites[playerIndex].y - 1)) != -1)
					{
						if (map.findActorAt(sprites[playerIndex].x - 2, sprites[playerIndex].y - (MapScreen.TILE_SIZE / 2) + 1) != -1)
						{
							// OVERLAPPED---CHARACTER
							armorLevel = (byte) map.findActorAt((sprites[playerIndex].x - 2), (sprites[playerIndex].y - 1));
							if ((map.actors[armorLevel][10] != 1) && (map.actors[armorLevel][8] != 2))
							{
								return true;
							}
						}
					}
					break;

				case 3:
					if (map.findActorAt((sprites[playerIndex].x + MapScreen.TILE_SIZE + 2), (sprites[playerIndex].y - 1)) != -1)
					{
						if (map.findActorAt((sprites[playerIndex].x + MapScreen.TILE_SIZE + 2), (sprites[playerIndex].y - (MapScreen.TILE_SIZE / 2) + 1)) != -1)
						{
							// OVERLAPPED---CHARACTER/////////////////////////////////////
							armorLevel = (byte) map.findActorAt((sprites[playerIndex].x + MapScreen.TILE_SIZE + 2), (sprites[playerIndex].y - 1));
							if ((map.actors[armorLevel][10] != 1) && (map.actors[armorLevel][8] != 2))
							{
								return true;
							}
						}
					}
					break;
			}
		}
		return false;
	}

	public void computeFrameData()
	{
		// COMPUTE---ORDER
		if (capacity == 1)
		{
			frameData[0] = 0;
			// -1 marks an empty slot for a party smaller than three.
			frameData[1] = -1;	// NULL
			frameData[2] = -1;	// NULL
		}

		if (capacity == 2)
		{
			// COMPUTE---ORDER/////////////////////////////////////////////////////
			if (defaultMode == 1)
			{
				frameData[0] = (byte) ((playerIndex == 0) ? 0 : 2);
				frameData[1] = (byte) ((playerIndex == 0) ? 3 : 1);
			}
			// If capacity is 2 and defaultMode is neither 1 nor 2, slots 0 and 1 keep their
			// earlier values.
			if (defaultMode == 2)
			{
				frameData[0] = (byte) ((playerIndex == 0) ? 0 : 2);
				frameData[1] = (byte) ((playerIndex == 0) ? 2 : 0);
			}
			frameData[2] = -1;	// NULL
		}

		if (capacity == 3)
		{
			// LEADER---ORDER
			if (defaultMode == 1)
			{
				frameData[0] = (byte) (playerIndex * 2);
				// Even codes mark the leader and odd codes the followers. For example, with
				// playerIndex 1 this yields {2, 5, 1}: (2 % 3) * 2 + 1 = 5 and (3 % 3) * 2 + 1 =
				// 1.
				frameData[1] = (byte) ((((playerIndex + 1) % 3) * 2) + 1);
				frameData[2] = (byte) ((((playerIndex + 2) % 3) * 2) + 1);
			}

			// CUSTOM---ORDER
			else if (defaultMode == 2)
			{
				frameData[0] = (byte) (Game.order[0] * 2);
				frameData[1] = (byte) (Game.order[1] * 2);
				// Assumes order holds distinct members of {0, 1, 2}, whose sum is 3, so the third
				// member is 3 minus the first two. For example, order {2, 0} gives third member 1,
				// stored as 1 * 2 + 1 = 3.
				frameData[2] = (byte) (((3 - Game.order[0] - Game.order[1])) * 2 + 1);
			}

			// NORMAL/GROUP---ORDER
			else
			{
				frameData[0] = (byte) (Game.order[0] * 2);
				frameData[1] = (byte) (Game.order[1] * 2);
				frameData[2] = (byte) (Game.order[2] * 2);
			}
		}

		// COMPUTE---STATS---------------------------------->
		frameData[3] = (byte) sprites[playerIndex].health;
		frameData[4] = (byte) sprites[playerIndex].animId;
	}

}
