/*
 * Finds a four-way grid path for a mover with A* and then walks the mover along it in per-frame
 * steps. init supplies the walk grid, tile size and mover and must come first; findPath turns a
 * screen tap into a goal cell, searches using a binary min-heap of open records and a flat closed
 * list, and stores the path from goal back to start in pathSteps. stepAlongPath then moves the
 * mover one leg at a time from the end of pathSteps toward index 0, while drawPath marks the cells
 * still ahead. A cell is walkable when its grid value is non-zero, or whenever Party.riding is
 * set.
 */
import javax.microedition.lcdui.Graphics;

public final class PathFinder implements Renderable {
   /**
    * Unit deactivated when a new search starts and when the walk ends.
    */
   public Unit activeUnit;
   public Sprite marker;
   private short[][] grid;
   private int columns;
   private int rows;
   private int tileSize;
   /**
    * Five-slot scratch record, used for the start node and as swap space when sifting up.
    */
   private int[] nodeBuffer = new int[5];
   /**
    * Binary min-heap of records {cell, parent cell, f, g, h} ordered by f; only the first
    * openCount rows are live.
    */
   private int[][] openList;
   private int openCount = 0;
   /**
    * Records of expanded cells in expansion order, searched linearly for parents when tracing
    * back.
    */
   private int[][] closedList;
   private int closedCount = 0;
   /**
    * Cells of the found path, goal at index 0 and start at pathIndex - 1.
    */
   private int[] pathSteps;
   private int pathIndex;
   /**
    * Index in pathSteps of the cell the mover heads for; the cell it leaves is at stepIndex + 1,
    * and below 0 the walk is over.
    */
   private int stepIndex;
   /**
    * Cells are numbered column + row * columns.
    */
   private int startNode;
   private int goalNode;
   private int parentIndex = 0;
   private int childIndex = 0;
   private boolean found = false;
   /**
    * Cell being traced back; set to the goal's parent when the goal enters the open list.
    */
   private int currentNode = 0;
   private Unit mover;
   private static PathFinder instance;
   private int pending = 0;

   /**
    * Creates the shared instance on first call.
    */
   public static PathFinder getInstance() {
      if(instance == null) {
         instance = new PathFinder();
      }

      return instance;
   }

   public final void findPath(int screenX, int screenY) {
      if(this.activeUnit != null) {
         this.activeUnit.setActive(false);
      }

      // The mover is clamped into the map, at least 20 pixels from the top and left, so its start
      // cell lies inside the grid.
      if(this.mover.getX() >= TileMap.getInstance().pixelWidth) {
         this.mover.setX(TileMap.getInstance().pixelWidth - 1);
      }

      if(this.mover.getY() >= TileMap.getInstance().pixelHeight) {
         this.mover.setY(TileMap.getInstance().pixelHeight - 1);
      }

      if(this.mover.getX() <= 20) {
         this.mover.setX(20);
      }

      if(this.mover.getY() <= 20) {
         this.mover.setY(20);
      }

      // Fresh lists sized for every cell, so each search starts empty.
      this.openList = new int[this.columns * this.rows][5];
      this.closedList = new int[this.columns * this.rows][5];
      this.pathSteps = new int[this.columns * this.rows];
      this.found = false;
      this.closedCount = 0;
      this.openCount = 0;
      this.stepIndex = 0;
      this.pathIndex = 0;
      int col = this.mover.getX() / this.tileSize;
      int row = this.mover.getY() / this.tileSize;
      // With 20 columns, column 3 row 2 is cell 43.
      this.startNode = col + row * this.columns;
      // Screen coordinates are moved by the camera into map pixels before dividing by the tile
      // size.
      col = (screenX + TileMap.getInstance().cameraX) / this.tileSize;
      row = (screenY + TileMap.getInstance().cameraY) / this.tileSize;
      this.goalNode = col + row * this.columns;
      // Start equals goal: found stays false, so stepAlongPath does nothing.
      if(this.startNode == this.goalNode) {
         return;
      } else {
         int estimate = this.heuristic(this.startNode);
         // Start record: no parent (-1), g 0 and f equal to h.
         this.nodeBuffer[0] = this.startNode;
         this.nodeBuffer[1] = -1;
         this.nodeBuffer[3] = 0;
         this.nodeBuffer[4] = estimate;
         this.nodeBuffer[2] = estimate;
         this.insertOpen(this.nodeBuffer);

         // Runs while open nodes remain and the goal is unfound; a goal cell that is not walkable
         // stops it before the first expansion, leaving found false.
         while(this.openCount > 0 && !this.found && this.startNode != this.goalNode && (this.grid[this.goalNode % this.columns][this.goalNode / this.columns] != 0 || Party.riding)) {
            // The cell is read before the pop replaces the root.
            int node = this.openList[0][0];
            if(this.openCount > 0) {
               // move the best open node to the closed list
               int[] best = this.openList[0];
               System.arraycopy(best, 0, this.closedList[this.closedCount], 0, best.length);
               ++this.closedCount;
               --this.openCount;
               // the last open node takes the root and sinks below its cheaper child
               this.openList[0] = this.openList[this.openCount];
               // Parking the popped row in the freed slot keeps each heap row a distinct array;
               // otherwise insertOpen's copy into openList[openCount] would overwrite the new
               // root.
               this.openList[this.openCount] = best;

               // Sift down: the children of index i are 2i + 1 and 2i + 2.
               for(int index = 0, child; (child = index * 2 + 1) < this.openCount; index = child) {
                  if(child + 1 < this.openCount && this.openList[child + 1][2] < this.openList[child][2]) {
                     ++child;
                  }

                  if(this.openList[index][2] <= this.openList[child][2]) {
                     break;
                  }

                  int[] swap = this.openList[index];
                  this.openList[index] = this.openList[child];
                  this.openList[child] = swap;
               }
            }

            int nodeCol = node % this.columns;
            int nodeRow = node / this.columns;
            // The record just closed is the parent of each neighbor expanded below.
            int closedIndex = this.closedCount - 1;
            // Up, down, left and right neighbors, each only when it lies inside the grid.
            if(nodeRow > 0) {
               this.expandNode(node - this.columns, closedIndex, false);
            }

            if(nodeRow < this.rows - 1) {
               this.expandNode(node + this.columns, closedIndex, false);
            }

            if(nodeCol > 0) {
               this.expandNode(node - 1, closedIndex, false);
            }

            if(nodeCol < this.columns - 1) {
               this.expandNode(node + 1, closedIndex, false);
            }
         }

         // walk back from the goal through the parent links
         while(this.currentNode != this.startNode && this.found && this.startNode != this.goalNode) {
            this.pathSteps[this.pathIndex] = this.currentNode;
            int parent = 0;

            // Linear search of the closed list for the current cell's parent.
            for(int index = 0; index < this.closedCount; ++index) {
               if(this.closedList[index][0] == this.currentNode) {
                  parent = this.closedList[index][1];
                  break;
               }
            }

            this.currentNode = parent;
            ++this.pathIndex;
         }

         // Example: for start S, then A, B and goal G, pathSteps ends as {G, B, A, S}, pathIndex 4
         // and stepIndex 2, so the first leg runs from S to A.
         this.pathSteps[this.pathIndex] = this.currentNode;
         ++this.pathIndex;
         this.stepIndex = this.pathIndex - 2;
         // The lists are dropped after the search; only pathSteps is kept for walking and drawing.
         this.closedList = null;
         this.openList = null;
      }
   }

   /**
    * Moves the mover speed pixels toward the next path cell and returns true, or returns false
    * when there is no path or the walk is over. A leg ends once the mover's tile index on the
    * moving axis reaches the target's, then stepIndex moves one cell nearer the goal.
    */
   public final boolean stepAlongPath(int speed) {
      if(this.found && this.stepIndex >= 0) {
         int targetCol = this.pathSteps[this.stepIndex] % this.columns;
         int targetRow = this.pathSteps[this.stepIndex] / this.columns;
         int currentCol = this.pathSteps[this.stepIndex + 1] % this.columns;
         int currentRow = this.pathSteps[this.stepIndex + 1] / this.columns;
         int direction;
         // 0 up, 1 down, 2 left, 3 right, -1 when both cells match; the mixed cases apply only
         // when two successive cells differ on both axes.
         if(targetRow < currentRow && currentCol == targetCol || targetRow < currentRow && currentCol < targetCol) {
            direction = 0;
         } else if(targetRow > currentRow && currentCol == targetCol || targetRow > currentRow && currentCol > targetCol) {
            direction = 1;
         } else if(targetRow == currentRow && currentCol > targetCol || targetRow < currentRow && currentCol > targetCol) {
            direction = 2;
         } else if(targetRow == currentRow && currentCol < targetCol || targetRow > currentRow && currentCol < targetCol) {
            direction = 3;
         } else {
            direction = -1;
         }

         GameState.setDirection(this.mover, direction);
         int x = this.mover.getX();
         int y = this.mover.getY();
         int reached;

         // Movement follows the direction the mover holds after setDirection.
         switch(this.mover.getDirection()) {
         case 0:
            this.mover.setY(y - speed);
            // Example: tile size 16, target row 4, y 80 and speed 4: y becomes 76, tile row 4, so
            // this leg ends.
            reached = this.mover.getY() / this.tileSize;
            if(reached <= targetRow) {
               this.stepIndex--;
            }
            break;
         case 1:
            this.mover.setY(y + speed);
            reached = this.mover.getY() / this.tileSize;
            if(reached >= targetRow) {
               this.stepIndex--;
            }
            break;
         case 2:
            this.mover.setX(x - speed);
            reached = this.mover.getX() / this.tileSize;
            if(reached <= targetCol) {
               this.stepIndex--;
            }
            break;
         case 3:
            this.mover.setX(x + speed);
            reached = this.mover.getX() / this.tileSize;
            if(reached >= targetCol) {
               this.stepIndex--;
            }
         }

         // After the last leg: clear found and stop, with a sound when sound is enabled.
         if(this.stepIndex < 0) {
            this.reset();
            if(SoundManager.getInstance().enabled) {
               SoundManager.getInstance().play();
            }
         }

         // The unit update and view refresh also run on the final step, before movement stops.
         GameState.getInstance().updateUnit(1, this.mover, 0);
         GameState.refreshView();
         if(this.stepIndex < 0) {
            GameState.getInstance().stopMoving();
            // activeUnit is used without a null check here, so it must be set whenever a walk can
            // finish.
            this.activeUnit.setActive(false);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Dots mark the path cells from the current target up to, but not including, the goal at index
    * 0; nothing is drawn while found is false.
    */
   public final void drawPath(Graphics g) {
      if(this.found) {
         int end = this.stepIndex + 1;
         g.setColor(16711680);

         for(int step = 1; step < end; ++step) {
            g.setColor(10416632);
            int col = this.pathSteps[step] % this.columns;
            int row = this.pathSteps[step] / this.columns;
            // Each dot is a 5x3 ellipse just above and left of its cell's top-left corner, moved
            // into screen space by the camera.
            g.fillArc(col * this.tileSize - TileMap.getInstance().cameraX - 5, row * this.tileSize - TileMap.getInstance().cameraY - 3, 5, 3, 0, 360);
         }

      }
   }

   // node layout: {node, parent, g + h, g, h}; the new node is sifted up by g + h
   private void insertOpen(int[] node) {
      // The goal is detected on insertion, not expansion: it goes to pathSteps[0] and tracing
      // starts from its parent.
      if(node[0] == this.goalNode) {
         this.found = true;
         this.currentNode = node[1];
         this.pathSteps[this.pathIndex] = node[0];
         ++this.pathIndex;
      }

      System.arraycopy(node, 0, this.openList[this.openCount], 0, node.length);

      // Sift up by copying values through nodeBuffer; (i + 1 >> 1) - 1 is the parent index, e.g. 4
      // gives 1.
      for(int index = this.openCount; index != 0; index = this.parentIndex) {
         this.parentIndex = (index + 1 >> 1) - 1;
         if(this.parentIndex < 0 || this.openList[index][2] >= this.openList[this.parentIndex][2]) {
            break;
         }

         System.arraycopy(this.openList[index], 0, this.nodeBuffer, 0, this.openList[index].length);
         System.arraycopy(this.openList[this.parentIndex], 0, this.openList[index], 0, this.openList[index].length);
         System.arraycopy(this.nodeBuffer, 0, this.openList[this.parentIndex], 0, this.openList[index].length);
      }

      ++this.openCount;
   }

   /**
    * Adds or relaxes one neighbor of the closed record at closedIndex, at a step cost of 10.
    * Closed cells are ignored; an open cell that is cheaper through this parent takes the new
    * parent and cost and rises in the heap.
    */
   private void expandNode(int node, int closedIndex, boolean flag) {
      if(node <= this.columns * this.rows && node >= 0) {
         if(this.grid[node % this.columns][node / this.columns] != 0 || Party.riding) {
            boolean inClosed = false;

            for(int index = 0; index < this.closedCount; ++index) {
               if(this.closedList[index][0] == node) {
                  inClosed = true;
                  break;
               }
            }

            if(!inClosed) {
               boolean inOpen = false;
               if(this.openCount > 0) {
                  for(int index = 0; index < this.openCount; ++index) {
                     if(this.openList[index][0] == node) {
                        this.childIndex = index;
                        inOpen = true;
                        break;
                     }
                  }
               }

               if(inOpen) {
                  if(this.openList[this.childIndex][3] > this.closedList[closedIndex][3] + 10) {
                     this.openList[this.childIndex][1] = this.closedList[closedIndex][0];
                     this.openList[this.childIndex][3] = this.closedList[closedIndex][3] + 10;
                     this.openList[this.childIndex][2] = this.openList[this.childIndex][3] + this.openList[this.childIndex][4];

                     // the cheaper node rises above its dearer heap parents
                     for(int index = this.childIndex, parent; index > 0 && this.openList[index][2] < this.openList[parent = index - 1 >> 1][2]; index = parent) {
                        int[] swap = this.openList[index];
                        this.openList[index] = this.openList[parent];
                        this.openList[parent] = swap;
                     }
                  }

                  return;
               }

               // A new cell enters with g equal to its parent's g plus 10.
               int estimate = this.heuristic(node);
               int cost = this.closedList[closedIndex][3] + 10;
               this.insertOpen(new int[]{node, this.closedList[closedIndex][0], cost + estimate, cost, estimate});
            }
         }
      }
   }

   /**
    * Manhattan distance to the goal times 10, less 10. Example: goal at column 5 row 1 and cell at
    * column 2 row 3 give 30 + 20 - 10 = 40; a neighbor of the goal gets 0.
    */
   private int heuristic(int node) {
      return Math.abs(this.goalNode % this.columns - node % this.columns) * 10 + Math.abs(this.goalNode / this.columns - node / this.columns) * 10 - 10;
   }

   /**
    * Takes the layer 1 grid ([column][row], a cell is walkable when not 0), its tile size and the
    * party leader, which becomes the mover.
    */
   public final void init(short[][] grid, int tileSize, Sprite leader) {
      this.grid = grid;
      this.columns = grid.length;
      // grid[0] is read, so the grid needs at least one column.
      this.rows = grid[0].length;
      this.tileSize = tileSize;
      this.mover = (Unit)leader;
   }

   public final void setMover(Unit unit) {
      this.mover = unit;
   }

   public final boolean isFound() {
      return this.found;
   }

   /**
    * Clearing found stops stepAlongPath and drawPath from using the old path.
    */
   public final void reset() {
      this.found = false;
      GameState.getInstance().stopMoving();
      if(this.activeUnit != null) {
         this.activeUnit.setActive(false);
      }

   }

   /**
    * True once the last leg is done, and also after a search that found no path, since stepIndex
    * then ends at -1; after the early return for start equal to goal it is 0.
    */
   public final boolean isComplete() {
      return this.stepIndex < 0;
   }
}
