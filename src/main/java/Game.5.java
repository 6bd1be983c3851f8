import java.util.Random;
import java.util.Vector;

public final class Game {
  MapScreen map;
  Actor[] sprites;
  Enemy[] enemies;
  int hitWidth;
  int hitHeight;
  public static byte currentChar = 0;
  Vector items;
  byte level;
  static Random random = new Random();
  public static byte selection = 0;
  public static final byte STEP_SIZE = 4;
  public static byte[][] collected = new byte[39][2];
  boolean shieldOn = false;
  boolean activating = false;
  boolean activated = false;
  static boolean effectShown = false;
  byte pendingObject = -1;
  boolean activationPending = false;
  int count = 0;
  public static boolean invulnerable = false;
  public static final byte ON = 1;
  public static final byte OFF = 0;
  boolean teleportArmed = false;


  public void updateScroll()
  {
    // selection counts down and alternates the camera by -2 on odd values and +2 on even ones.
    // Starting at 4 gives -2, +2, -2, +2, so an even start ends back where it began.
    if (selection > 0) {
      selection = (byte)(selection - 1);
      map.cameraY = ((short)(selection % 2 == 0 ? map.cameraY + 2 : map.cameraY - 2));
    }
    map.cameraY = ((short)Math.max(map.cameraY, 0));
    // The upper bound is applied last, so it wins if the map is shorter than the view.
    map.cameraY = ((short)Math.min(map.cameraY, map.mapSize[1] * map.BLOCK_SIZE - map.Y_OFFSET));
  }
  
  /**
   * Each call moves the camera one scroll step toward the point and forces a full redraw. It
   * returns true only when the clamped target camera position is within 6 px on both axes, so
   * callers repeat it every frame until arrival.
   */
  public boolean isNear(int x, int y)
  {
    map.scrollTo(x, y);
    Actor.updateAll = true;
    Actor.updateCurr = true;
    short x1 = (short)Math.max((short)(x - map.centerOffsetX), 0);
    x1 = (short)Math.min(x1, map.mapSize[0] * map.BLOCK_WIDTH - map.X_OFFSET);
    short y1 = (short)Math.max((short)(y - map.centerOffsetY), 0);
    y1 = (short)Math.min(y1, map.mapSize[1] * map.BLOCK_SIZE - map.Y_OFFSET);
    if ((Math.abs(map.cameraX - x1) < 6) && 
      (Math.abs(map.cameraY - y1) < 6)) {
      return true;
    }
    return false;
  }
  
  // Integer square root of number * 10000 by Newton's method
  public static final long sqrt(long number)
  {
    if (number > 0L) {
      long scaled = number * 10000L;
      long divisor = 10000L;
      long result;
      do
      {
        result = divisor;
        divisor = (scaled / divisor + divisor) >> 1;
      }
      while (divisor < result);
      return result;
    }
    return 0L;
  }
  

  public int randomInt(int max)
  {
    // Returns 0..max inclusive, so max + 1 must be positive.
    return Math.abs(random.nextInt()) % (max + 1);
  }
  

  /**
   * Returns the first object of typeId that some zone overlaps, or -1. hitWidth and hitHeight are
   * shared with findItem. Types other than 2 and 38 reuse whatever size was set last.
   */
  public int findTrigger(int typeId)
  {
    if (map.objects == null) return -1;
    int numZones = Actor.zones.size();
    int objIndex = 0;
    
    while (objIndex < map.objects.length)
    {
      if (typeId == map.objects[objIndex][2])
      {
        switch (typeId) {
        case 2: 
          hitWidth = 20;
          hitHeight = 20;
          break;
        case 38: 
          hitWidth = 22;
          hitHeight = 24;
          break;
        }
        
        // Zones are scanned from the last one added back to the first.
        for (int j = numZones - 1; j >= 0; j--) {
          int[] zoneData = (int[])Actor.zones.elementAt(j);
          
          if (typeId == 38) {
            int zoneX = zoneData[0];
            int zoneY = zoneData[1];
            if ((Collision.overlaps(zoneX, zoneY, 16, 16, map.objects[objIndex][0], map.objects[objIndex][1], hitWidth, hitHeight)) && (currentChar == 0 && 
              (map.objects[objIndex][3] == 2)))
            {
              addEffect(map.objects[objIndex][0], map.objects[objIndex][1] - 1, 9, 0);
              
              return objIndex;
            }
          }
          if ((typeId == 2) && (map.objects[objIndex][3] == 0)) {
            int hitBoxX = zoneData[0] - 4;
            int hitBoxY = zoneData[1] + 4;
            if ((Collision.overlaps(hitBoxX, hitBoxY, 24, 24, map.objects[objIndex][0] - 2, map.objects[objIndex][1] + 2, hitWidth, hitHeight)) && (currentChar == 1)) {
              // The marker effect is skipped once an activation has started.
              if (!activating) {
                addEffect(map.objects[objIndex][0] + 2, map.objects[objIndex][1] - 19, 1, 0);
                effectShown = true;
              }
              
              return objIndex;
            }
            
          }
        }
      }
      
      objIndex++;
    }
    
    return -1;
  }
  

  public int findItem(int typeId)
  {
    if (map.objects == null) { return -1;
    }
    // The frame is refreshed first, because only specific attack frames of each character may
    // reach an item below.
    sprites[currentChar].updateAnim(currentChar, sprites[currentChar].frame);
    for (int currentAnim = 0; currentAnim < map.objects.length; currentAnim++) {
      if (typeId == map.objects[currentAnim][2]) {
        switch (typeId) {
        case 2: 
          hitWidth = 6;
          hitHeight = 6;
          break;
        case 29: 
          hitWidth = 10;
          hitHeight = 26;
        }
        
        if (((currentChar == 0) && ((sprites[currentChar].frame == 16) || (sprites[currentChar].frame == 20) || (sprites[currentChar].frame == 24))) || ((currentChar == 1) && ((sprites[currentChar].frame == 19) || (sprites[currentChar].frame == 23) || (sprites[currentChar].frame == 27))) || ((currentChar == 2) && ((sprites[currentChar].frame == 24) || (sprites[currentChar].frame == 35) || (sprites[currentChar].frame == 30))))
        {
          int tempF = sprites[currentChar].posX + sprites[currentChar].hitOffX;
          int tempG = sprites[currentChar].posY + sprites[currentChar].hitOffY;
          int tempF1 = sprites[currentChar].boxW;
          int tempG1 = sprites[currentChar].boxH;
          if (Collision.overlaps(tempF, tempG, tempF1, tempG1, map.objects[currentAnim][0] + 3, map.objects[currentAnim][1] - 3, hitWidth, hitHeight))
          {
            if (typeId == 2) {
              if ((map.objects[currentAnim][3] == 0) && (currentChar == 0)) {
                // effectShown is static, so the marker appears once until something clears it.
                if (!effectShown) {
                  addEffect(map.objects[currentAnim][0] + 2, map.objects[currentAnim][1] - 19, 1, 0);
                  effectShown = true;
                }
                return currentAnim;
              }
            }
            if ((typeId == 29) && (map.objects[currentAnim][3] == 0) && 
              (currentChar == 1)) {
              return currentAnim;
            }
          }
        }
      }
    }
    
    return -1;
  }
  

  public void shoot(int index)
  {
    Actor a = sprites[currentChar];
    // No damage while shielded, invulnerable or under the spotlight.
    if ((a.cooldown == 0) && (!shieldOn) && (!invulnerable) && (!map.spotlightOn))
    {
      // index is the amount of ammo taken. The HUD mark uses the count after the deduction: ammo
      // going from 3 to 2 places it at cameraX + 81.
      sprites[currentChar].ammo -= index;
      addEffect(sprites[currentChar].posX + 2, sprites[currentChar].posY - 20, 1, 0);
      addEffect(map.cameraX + 69 + sprites[currentChar].ammo * 6, map.cameraY + 14, 2, 0);
      map.showFlash = true;
      // The 24-tick cooldown makes every later check in the same window skip, so overlapping
      // hazards cost one unit, not several.
      sprites[currentChar].cooldown = 24;
    }
  }
  
  private void updateObjects()
  {
    if ((enemies == null) && (map.objects == null)) {
      return;
    }
    


    if (findTileOfType((byte)22) != -1) {
      shoot(1);
    }
    if (findTileOfType((byte)38) != -1) {
      shoot(1);
    }
    if (findTileOfType((byte)59) != -1) {
      shoot(1);
      sprites[currentChar].performAction((byte)17);
    }
    if (findTileOfType((byte)44) != -1) {
      int m = findTileOfType((byte)44);
      if (teleportArmed) {
        for (int n = 0; n < map.objects.length; n++) {
          if ((map.objects[n][2] == 44) && (map.objects[n][6] == map.objects[m][6])) {
            if (n != m)
            {
              addEffect(map.objects[n][0] + 4, map.objects[n][1] - 8, 13, 0);
              if (map.actors != null) {
                for (int q = 0; q < map.actors.length; q++) {
                  if (map.actors[q][8] == 1)
                  {
                    if (Collision.overlaps(map.actors[q][0], map.actors[q][1], 32, 32, map.objects[n][0], map.objects[n][1], 16, 16))
                    {
                      map.setActorState(q, (byte)2);
                    }
                  }
                }
              }
              
              if (enemies != null) {
                for (int e = 0; e < enemies.length; e++) {
                  if ((enemies[e].kind == 7) && (enemies[e].state != 7) && (enemies[e].state != 6) && 
                    (Collision.overlaps(enemies[e].posX + 4, enemies[e].posY - 4, 24, 24, map.objects[n][0] + 4, map.objects[n][1] - 4, 24, 24)))
                  {
                    enemies[e].setAction((byte)6);
                  }
                }
                if ((level == 36) && (Enemy.pickup[2] == 1) && 
                  (Collision.overlaps(Enemy.pickup[0] + 4, Enemy.pickup[1] - 4, 24, 24, map.objects[n][0] + 4, map.objects[n][1] - 4, 24, 24)))
                {
                  Enemy.pickup[3] = 0;
                  Enemy.pickup[2] = 2;
                  // Turns the enemy toward the pickup, using x = 112 as the dividing line.
                  enemies[0].facing = ((byte)(Enemy.pickup[0] > 112 ? 2 : 3));
                  enemies[0].setAction((byte)13);
                }
              }
            }
          }
          
          // Clearing the flag here does not end the loop. Every other teleporter with the same
          // column-6 link is handled in this pass, and the jump fires once per arming.
          teleportArmed = false;
        }
      }
    }
    

    if (findItem(29) != -1) {
      int m = findItem(29);
      map.objects[m][3] = 2;
    }
    if (findTileOfType((byte)24) != -1) {
      int n = findTileOfType((byte)24);
      // Hits are capped at 6. At the cap, neither hits nor ammo grows, but the pickup is still
      // consumed.
      if (sprites[currentChar].hits != 6) {
        sprites[currentChar].hits++;
        sprites[currentChar].ammo++;
      }
      addEffect(sprites[currentChar].posX - 1, sprites[currentChar].posY - 11, 5, 0);
      map.objects[n][3] = 1;
      

      // Records the pickup in the per-level collection table. Levels not listed record nothing.
      if (level == 12) {
        collected[11][1] = 1;
      } else if (level == 13) {
        collected[20][1] = 1;
      } else if (level == 16) {
        collected[21][1] = 1;
      } else if (level == 110) {
        collected[22][1] = 1;
      } else if (level == 112) {
        collected[23][1] = 1;
      } else if (level == 34) {
        collected[29][1] = 1;
      }
    }
    
    if (map.findActorInRect(sprites[currentChar].posX, sprites[currentChar].posY, 16, 8) != -1)
    {
      int n = map.findActorInRect(sprites[currentChar].posX, sprites[currentChar].posY, 16, 8);
      if (map.actors[n][10] == 1) shoot(1);
    }
    
    // With no ammo left, no further damage checks run, and the actor is put in state 7.
    if (sprites[currentChar].ammo > 0) {
      int numPU = items.size();
      for (int u = 0; u < enemies.length; u++) {
        Actor a = sprites[currentChar];
        // States 7 and 17 and a running cooldown exempt the actor from enemy contact.
        if ((a.cooldown == 0) && (sprites[currentChar].state != 7) && (sprites[currentChar].state != 17))
        {
          switch (enemies[u].kind) {
          case 1: 
            enemies[u].setAnim(1, enemies[u].animId);
            
            if ((enemies[u].state == 8) && (Collision.overlaps(sprites[currentChar].posX, sprites[currentChar].posY, 16, 8, enemies[u].posX + enemies[u].hitOffsetX, enemies[u].posY + enemies[u].hitOffsetY, enemies[u].hitW, enemies[u].hitH)))
            {
              if ((enemies[u].animId == 19) || (enemies[u].animId == 23) || (enemies[u].animId == 26)) {
                shoot(1);
              }
            }
            break;
          case 6: 
            if ((enemies[u].state == 8) && (Collision.overlaps(sprites[currentChar].posX, sprites[currentChar].posY, 16, 8, enemies[u].posX - 8, enemies[u].posY + 4, 32, 24))) {
              shoot(1);
            }
            break;
          case 5: 
            if ((enemies[u].phase == 1) && (Enemy.pickup[2] == 6) && (Enemy.pickup[3] == 2) && 
              (Collision.overlaps(sprites[currentChar].posX, sprites[currentChar].posY, 16, 8, Enemy.pickup[0], Enemy.pickup[1], 32, 32)))
            {
              shoot(1);
              sprites[currentChar].performAction((byte)17);
            }
            


            break;
          case 2: 
            if ((enemies[u].state == 8) && (Collision.overlaps(sprites[currentChar].posX, sprites[currentChar].posY, 16, 8, enemies[u].posX - 16, enemies[u].posY + 8, 48, 24)))
            {
              if (enemies[u].subtype == 23) {
                shoot(1);
                sprites[currentChar].performAction((byte)17);
              }
            }
            break;
          case 0: 
            if ((enemies[u].state == 8) && (Collision.overlaps(sprites[currentChar].posX, sprites[currentChar].posY, 16, 8, enemies[u].posX - 25, enemies[u].posY + 25, 66, 58)))
            {
              if (enemies[u].subtype == 13) shoot(1);
            }
            break;
          case 7: 
            if ((enemies[u].state != 7) && (Collision.overlaps(sprites[currentChar].posX, sprites[currentChar].posY, 16, 8, enemies[u].posX + 1, enemies[u].posY - 1, 30, 30)))
            {
              shoot(1);
              sprites[currentChar].performAction((byte)17);
            }
            
            break;
          }
        }
      }
      
      // Iterating backward keeps removeElementAt from shifting unvisited entries.
      for (int n = numPU - 1; n >= 0; n--) {
        int[] puData = (int[])items.elementAt(n);
        switch (puData[2]) {
        case 102: 
          if (Collision.overlaps(sprites[currentChar].posX, sprites[currentChar].posY, 16, 8, puData[0] + 4, puData[1] - 4, 8, 8))
          {
            if ((puData[7] == 6) && 
              (sprites[currentChar].cooldown == 0) && (sprites[currentChar].state != 7))
            {
              shoot(1);
            }
          }
          

          break;
        case 32: 
          if (Collision.overlaps(sprites[currentChar].posX, sprites[currentChar].posY, 16, 8, puData[0], puData[1], 8, 8)) {
            if ((sprites[currentChar].cooldown == 0) && (sprites[currentChar].state != 7))
            {
              shoot(1);
              addEffect(puData[0] - 8, puData[1] + 8, 10, 0);
              items.removeElementAt(n);
            }
            
          }
          break;
        case 95: 
          if (Collision.overlaps(sprites[currentChar].posX, sprites[currentChar].posY, 16, 8, puData[0], puData[1], 12, 12)) {
            if ((sprites[currentChar].cooldown == 0) && (sprites[currentChar].state != 7))
            {
              shoot(1);
              addEffect(puData[0] - 8, puData[1] + 8, 10, 0);
              items.removeElementAt(n);
            }
            
          }
          

          break;
        }
        
      }
      

    }
    else
    {
      sprites[currentChar].state = 7;
    }
  }
  
  private void collectItems()
  {
    if ((enemies == null) && (map.objects == null)) {
      return;
    }
    for (int fbx = 0; fbx < enemies.length; fbx++) {
      for (int fby = Actor.zones.size() - 1; fby >= 0; fby--) {
        int[] zone = (int[])Actor.zones.elementAt(fby);
        
        switch (zone[2]) {
        case 49: 
        case 89: 
          switch (enemies[fbx].kind) {
          case 5: 
            // Only phase-2 enemies not already in state 6 react, and they are reset to phase 0.
            if ((Collision.overlaps(zone[0], zone[1], 16, 16, enemies[fbx].posX, enemies[fbx].posY, 16, 24)) && (enemies[fbx].state != 6) && 
              (enemies[fbx].phase == 2))
            {
              enemies[fbx].setAction((byte)6);
              enemies[fbx].phase = 0;
              addEffect(enemies[fbx].posX + 3, enemies[fbx].posY - 14, 1, 0);
            }
            


            break;
          case 2: 
            if ((Collision.overlaps(zone[0], zone[1], 16, 16, enemies[fbx].posX, enemies[fbx].posY, 16, 16)) && ((enemies[fbx].state == 5) || (enemies[fbx].state == 12)))
            {
              // The enemy faces 2 when the zone centre is level with it or to its right, and 3
              // otherwise.
              if (zone[0] + 8 >= enemies[fbx].posX + 8) {
                enemies[fbx].facing = 2;
              } else {
                enemies[fbx].facing = 3;
              }
              enemies[fbx].setAction((byte)6);
              
              addEffect(enemies[fbx].posX + 3, enemies[fbx].posY - 25, 1, 0);
            }
            
            break;
          }
          
          break;
        }
      }
    }
  }
  
  public void activate(byte num)
  {
    if (activated) { return;
    }
    if (activationPending) {
      activating = true;
      Actor.updateAll = true;
      Actor.updateCurr = true;
      // Runs once per call while pending. The object changes state only after the camera has
      // settled on it, and activated then blocks any further runs.
      if (isNear(map.objects[num][0], map.objects[num][1])) {
        map.setObjectState(num, (byte)0);
        map.objects[num][8] = 1;
        activated = true;
        activationPending = false;
        pendingObject = -1;
      }
    }
  }
}
