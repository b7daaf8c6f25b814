/*
 * Chooses one turn for a computer player. Until 20 pieces have been played it asks the controller
 * for a random placement; after that it scores every rotation, every valid move and every
 * move-plus-rotation combo of its own pieces, then carries out the best rotation, move or combo
 * pairing. Scores come from analyzeMove, which returns -100 when isItSafe rejects a placement and
 * otherwise 10 per opposing piece the placement would flip, followed through chains of flips. The
 * wouldPieceFlip_ array is shared across these calls: scoring with resetFlip false leaves it set,
 * so a second scoring chained after it skips pieces the first already counted.
 */
package com.elvotia.flock.AI;

public class CpuEasy extends Cpu
{
  /**
   * Pieces are indexed 0 to 19 across both players; play loops over all of them and filters by
   * owner.
   */
  private static final int NUM_PIECES = 20;
  /**
   * Marks opposing pieces already counted as flipped in the current scoring chain. This stops
   * scoreSurrounding from counting a piece twice or recursing without end.
   */
  private boolean [] wouldPieceFlip_;
  
  public CpuEasy (FlockControllerInterface controller, int cpuPlayer)
  {
    super (controller, cpuPlayer);
    wouldPieceFlip_ = new boolean [NUM_PIECES];
  }
  
  @Override
  public void background()
  {
    
  }
  
  @Override
  public void play()
  {
    // While fewer than NUM_PIECES have been played the turn is a random placement; the search
    // below only runs once all are down.
    if (controller_.numPlayed() >=NUM_PIECES)//if its any turn after the first, the CPU can get smart
    {
      // Three candidates are tracked: the best single rotation and the best single move, each with
      // a backup from a different piece, and the best combo, which moves and turns the same piece.
      // A piece of -1 means none found yet.
      int bestMovePiece = -1;
      int [] bestMoveLoc = new int[]{-1,-1};
      int bestMoveScore = -1000;
      int bestMoveBackup = -1;
      int [] bestMoveBackupLoc = new int[]{-1,-1};
      int bestMoveBackupScore = -1000;
      int bestRotatePiece = -1;
      byte bestRotateAmount = 0;
      int bestRotateScore = -1000;
      int bestRotateBackup = -1;
      byte bestRotateBackupAmount = 0;
      int bestRotateBackupScore = -1000;
      int bestComboPiece = -1;
      int [] bestComboLoc = new int[]{-1,-1};
      byte bestComboRotate = 0;
      boolean bestComboRotateFirst = false;
      int bestComboScore = -1000;//left at like -1000 because otherwise it adds something that is just valid, but is weird
      int rotate1Score, rotate2Score, rotate3Score;
      int [] pos;
      int tempScore, tempWithRotateScore;
      
      for (int k = 0; k < NUM_PIECES; k++)
      {
        if (controller_.playerOfPiece(k) == cpuPlayer_)//make sure no AI movements with other players' pieces
        {
          //now: cheating because we are calculating rotations for ALL pieces, not just this one. But doing so also would be a mess
          rotate1Score = analyzeMove (k, controller_.positionOfPiece(k), 1, true);
          rotate2Score = analyzeMove (k, controller_.positionOfPiece(k), 2, true);
          rotate3Score = analyzeMove (k, controller_.positionOfPiece(k), 3, true);
          // The three branches are mutually exclusive and ties go to the fewer quarter turns, so
          // scores 10, 10, 0 pick one turn. A winner that beats the running best takes over, and
          // the previous leader, if it is a different piece, becomes the backup.
          if (rotate1Score >= rotate2Score && rotate1Score >= rotate3Score && rotate1Score > bestRotateScore)
          {
            if (bestRotatePiece != k)
            {
              bestRotateBackup = bestRotatePiece;
              bestRotateBackupScore = bestRotateScore;
              bestRotateBackupAmount = bestRotateAmount;
            }
            bestRotateScore = rotate1Score;
            bestRotatePiece = k;
            bestRotateAmount = 1;
          }
          if (rotate2Score > rotate1Score && rotate2Score >= rotate3Score && rotate2Score > bestRotateScore)
          {
            if (bestRotatePiece != k)
            {
              bestRotateBackup = bestRotatePiece;
              bestRotateBackupScore = bestRotateScore;
              bestRotateBackupAmount = bestRotateAmount;
            }
            bestRotateScore = rotate2Score;
            bestRotatePiece = k;
            bestRotateAmount = 2;
          }
          if (rotate3Score > rotate1Score && rotate3Score > rotate2Score && rotate3Score > bestRotateScore)
          {
            if (bestRotatePiece != k)
            {
              bestRotateBackup = bestRotatePiece;
              bestRotateBackupScore = bestRotateScore;
              bestRotateBackupAmount = bestRotateAmount;
            }
            bestRotateScore = rotate3Score;
            bestRotatePiece = k;
            bestRotateAmount = 3;
          }
          
          for (int i = 0; i < 8; i++)
          {
            for (int j = 0; j < 8; j++)
            {
              pos = new int[]{i,j};
              // Tries every cell the model accepts for piece k, except the cell the piece already
              // sits on.
              if (controller_.isValidMove (k, pos) && controller_.pieceIndexAt(i,j) != k)
              {
                // Scored with resetFlip false, so the marks for pieces this move would flip stay
                // set for the move-then-rotate checks below.
                tempScore = analyzeMove (k, pos, 0, false);
                if (tempScore > bestMoveScore)
                {
                  // Only a leader from a different piece is pushed to backup, so once a move is
                  // found the backup never names the leader's piece. It is the last displaced
                  // leader, not necessarily the second-highest score.
                  if (bestMovePiece != k)
                  {
                    bestMoveBackup = bestMovePiece;
                    bestMoveBackupScore = bestMoveScore;
                    bestMoveBackupLoc = bestMoveLoc;
                  }
                  bestMoveScore = tempScore;
                  bestMovePiece = k;
                  bestMoveLoc = pos;
                }                
                
                //if location is zero or positive we can do a combo NOTE POSITIVE ZERO
                if (tempScore >= 0)
                {
                  //is moving, then rotating better?
                  tempWithRotateScore = tempScore + analyzeMove (k, pos, 1, true);
                  // The rotation is scored at the destination with the move's marks still set, so
                  // pieces already counted for the move are not counted again. An unsafe rotation
                  // adds -100 and so can never beat tempScore, which is the bar a move-first combo
                  // must clear.
                  if (tempWithRotateScore > tempScore && tempWithRotateScore > bestComboScore)
                  {
                    bestComboPiece = k;
                    bestComboRotate = 1;
                    bestComboRotateFirst = false;
                    bestComboScore = tempWithRotateScore;
                    bestComboLoc = pos;
                  }
                  //is moving, then rotating better?
                  tempWithRotateScore = analyzeMove (k, pos, 0, false) + analyzeMove (k, pos, 2, true);
                  if (tempWithRotateScore > tempScore && tempWithRotateScore > bestComboScore)
                  {
                    bestComboPiece = k;
                    bestComboRotate = 2;
                    bestComboRotateFirst = false;
                    bestComboScore = tempWithRotateScore;
                    bestComboLoc = pos;
                  }
                  //is moving, then rotating better?
                  tempWithRotateScore = analyzeMove (k, pos, 0, false) + analyzeMove (k, pos, 3, true);
                  if (tempWithRotateScore > tempScore && tempWithRotateScore > bestComboScore)
                  {
                    bestComboPiece = k;
                    bestComboRotate = 3;
                    bestComboRotateFirst = false;
                    bestComboScore = tempWithRotateScore;
                    bestComboLoc = pos;
                  }
                }
                else //need to clean up and reset these stupid flipped pieces if we aren't gonna trust this move to be valid
                  resetFlipped();
                
                //is it better to do a combination move?
                // - rotating first, then moving
                if (rotate1Score >= 0)
                {
                  // Rotate-first combo: the turn is scored in place with its marks kept, then the
                  // move to pos with the same turn applied, so the two parts do not count the same
                  // flip twice. Unlike move-first combos it only has to beat the best combo so
                  // far, not the plain move score.
                  tempScore = analyzeMove (k, controller_.positionOfPiece(k), 1, false) + analyzeMove (k, pos, 1, true);
                  if (tempScore > bestComboScore)
                  {
                    bestComboPiece = k;
                    bestComboRotate = 1;
                    bestComboRotateFirst = true;
                    bestComboScore = tempScore;
                    bestComboLoc = pos;
                  }
                }
                if (rotate2Score >= 0)
                {
                  tempScore = analyzeMove (k, controller_.positionOfPiece(k), 2, false) + analyzeMove (k, pos, 2, true);
                  if (tempScore > bestComboScore)
                  {
                    bestComboPiece = k;
                    bestComboRotate = 2;
                    bestComboRotateFirst = true;
                    bestComboScore = tempScore;
                    bestComboLoc = pos;
                  }
                }
                if (rotate3Score >= 0)
                {
                  tempScore = analyzeMove (k, controller_.positionOfPiece(k), 3, false) + analyzeMove (k, pos, 3, true);
                  if (tempScore > bestComboScore)
                  {
                    bestComboPiece = k;
                    bestComboRotate = 3;
                    bestComboRotateFirst = true;
                    bestComboScore = tempScore;
                    bestComboLoc = pos;
                  }
                }
                
              }
            }
          }
        }  
      }
      
      //decide between the best rotate, the best move and the best combo
      if (bestRotateScore > bestComboScore 
          || (bestRotatePiece != bestMovePiece && bestRotateScore + bestMoveScore > bestComboScore)
          || (bestRotatePiece != bestMoveBackup && bestRotateScore + bestMoveBackupScore > bestComboScore))//best Rotate is best
      {
        // Reached when the best rotation alone beats the best combo, or when it plus the best or
        // backup move of another piece does. Example: rotation 10 on piece 3, move 20 on piece 5,
        // combo 25; 10 + 20 = 30 beats 25, so piece 3 turns and piece 5 moves.
        myPrint ("Best Rotate was higher than Best Combo");
        doRotate (bestRotatePiece, bestRotateAmount);
        if (bestMovePiece != bestRotatePiece && bestMovePiece != -1)//don't move the same thing twice, even if rotating is still a valid option
        {
          myPrint ("Cpu Moving Best Move Piece");
          makeMove (bestMovePiece, bestMoveLoc);
          return;
        }  
        else if (bestMoveBackup != bestRotatePiece && bestMoveBackup != -1)
        {
          myPrint ("Cpu Moving Backup Move Piece");
          makeMove (bestMoveBackup, bestMoveBackupLoc);
          return;
        }
        else
        {
          myPrint ("Backup Move Not available. Calculating a new one");
          bestMoveScore = -1000;
          // Neither stored move uses another piece, so moves are searched again over all own
          // pieces, each scored alone with marks cleared; the piece just rotated is not excluded.
          for (int k = 0; k < NUM_PIECES; k++)
          { 
            if (controller_.playerOfPiece(k) == cpuPlayer_)//make sure no AI movements with other players' pieces
            {
              for (int i = 0; i < 8; i++)
              {
                for (int j = 0; j < 8; j++)
                {
                  pos = new int[]{i,j};
                  if (controller_.isValidMove (k, pos) && controller_.pieceIndexAt(i,j) != k)
                  {
                    tempScore = analyzeMove (k, pos, 0, true);
                    if (tempScore > bestMoveScore)
                    {
                      bestMovePiece = k;
                      bestMoveLoc = pos;
                      bestMoveScore = tempScore;
                    }
                  }
                }
              }
            }
          }
          myPrint ("Cpu Moving new found piece");
          makeMove (bestMovePiece, bestMoveLoc);
          return;
        }
      }
      else if (bestMoveScore > bestComboScore 
          || (bestMovePiece != bestRotatePiece && bestMoveScore + bestRotateScore > bestComboScore)
          || (bestMovePiece != bestRotateBackup && bestMoveScore + bestRotateBackupScore > bestComboScore))//best Move is best
      {
        //if best move score is better than any combination, move and then rotate another piece
        myPrint ("Best Move Score was better than Combo Score");
        // Reached when the move beats the combo alone or together with the best or backup rotation
        // of another piece. The move is made first, then one rotation of a different piece if one
        // is stored.
        makeMove (bestMovePiece, bestMoveLoc);
        if (bestRotatePiece != bestMovePiece && bestRotatePiece != -1)
        {
          myPrint ("Cpu rotating Best Rotate Piece");
          doRotate (bestRotatePiece, bestRotateAmount);
          return;
        }
        else if (bestRotateBackup != bestMovePiece && bestRotateBackup != -1)
        {
          myPrint ("Cpu rotating Backup Rotate Piece");
          doRotate (bestRotateBackup, bestRotateBackupAmount);
          return;
        }
        else
        {
          myPrint ("Need a new Rotate Piece!");
          bestRotateScore = -1000;
          // Fresh rotation search over all own pieces; the strict comparisons keep the first piece
          // and the smallest turn among equal scores.
          for (int k = 0; k < NUM_PIECES; k++)
          {
            if (controller_.playerOfPiece(k) == cpuPlayer_)//make sure no AI movements with other players' pieces
            {
              //now: cheating because we are calculating rotations for ALL pieces, not just this one. But doing so also would be a mess
              tempScore = analyzeMove (k, controller_.positionOfPiece(k), 1, true);
              if (tempScore > bestRotateScore)
              {
                bestRotatePiece = k;
                bestRotateAmount = 1;
                bestRotateScore = tempScore;
              }
              tempScore = analyzeMove (k, controller_.positionOfPiece(k), 2, true);
              if (tempScore > bestRotateScore)
              {
                bestRotatePiece = k;
                bestRotateAmount = 2;
                bestRotateScore = tempScore;
              }
              tempScore = analyzeMove (k, controller_.positionOfPiece(k), 3, true);
              if (tempScore > bestRotateScore)
              {
                bestRotatePiece = k;
                bestRotateAmount = 3;
                bestRotateScore = tempScore;
              }
            }
          }
          if (bestRotateScore == 0)
          {
            myPrint ("No points-worthy rotations!");
          }
          myPrint ("Rotating New found Rotation Piece");
          doRotate (bestRotatePiece, bestRotateAmount);
          return;
        }
      }
      else //best Combo is best
      {
        myPrint ("Cpu doing a Combination Move!");
        // Combo branch: the same piece both moves and turns, in the order its score was computed
        // for.
        if (bestComboRotateFirst)
        {
          myPrint ("Rotating first");
          doRotate (bestComboPiece, bestComboRotate);
        }
        myPrint ("Cpu Moving Piece");
        makeMove (bestComboPiece, bestComboLoc);
        if (!bestComboRotateFirst)
        {
          myPrint ("Rotating second");
          doRotate (bestComboPiece, bestComboRotate);
        }
        return;
      }
    }
    else
    {
      controller_.randomPlace();
      return;
    }
  }
  
  private void resetFlipped()
  {
    for (int i = 0; i < NUM_PIECES; i++)
      wouldPieceFlip_[i] = false;
  }
  
  /**
   * Returns -100 when the piece with this rotation at loc is unsafe, otherwise the flip score,
   * which is never negative. With resetFlip the flags are cleared afterwards, whether safe or not,
   * so marks from an earlier scoring do not outlive this one.
   */
  private int analyzeMove (int piece, int[] loc, int rotation, boolean resetFlip)
  {
    int score;
    
    if (!safeToRotateAt (piece, rotation, loc))
      score = -100;//-100 for unsafe
    else
    {
      score = scoreSurrounding (piece, loc, rotation);
    }
    
    // In play each false call is followed by a true call or by resetFlipped, so a chain's marks do
    // not leak into an unrelated scoring.
    if (resetFlip)
      resetFlipped();
    
    return score;
  }
  
  /**
   * Adds 10 for each adjacent opposing piece not yet marked whose facing edge is strictly lower
   * than this piece's edge after rotation quarter turns. Each such piece also adds its own score
   * at rotation 0, counting the pieces it would flip in turn. Each piece is marked before
   * recursing, so a chain ends after at most 20 pieces.
   */
  private int scoreSurrounding (int piece, int[] pos, int rotation)
  {
    int i = pos[0];
    int j = pos[1];
    int otherPlayer;
    if (cpuPlayer_ == 1)
      otherPlayer = 2;
    else
      otherPlayer = 1;
    int leftScore = 0;
    int rightScore = 0;
    int topScore = 0;
    int bottomScore = 0;  
    
    int left = controller_.leftValOf (piece);
    int top = controller_.topValOf (piece);
    int right = controller_.rightValOf (piece);
    int bottom = controller_.bottomValOf (piece);
    
    // One quarter turn shifts each value: left takes bottom, bottom takes right, right takes top,
    // top takes the old left. Example: left 1, top 2, right 3, bottom 4 turned once gives left 4,
    // top 1, right 2, bottom 3.
    for (int rot = 0; rot < rotation; rot++)
    {
      int temp = left;
      left = bottom;
      bottom = right;
      right = top;
      top = temp;
    }
    
    // Here j-1 is the cell the top edge faces and j+1 the one the bottom edge faces; equal edges
    // flip nothing. The index from pieceIndexAt must lie in 0 to 19 to address the marks.
    if (i > 0 && controller_.playerAt(i-1,j) == otherPlayer && !wouldPieceFlip_[controller_.pieceIndexAt(i-1,j)] && controller_.rightValAt(i-1,j) < left)
    {
      wouldPieceFlip_[controller_.pieceIndexAt(i-1,j)] = true;
      int[] newPos = new int[]{i-1,j};
      leftScore = scoreSurrounding (controller_.pieceIndexAt(i-1,j), newPos, 0)+10;
    }
    
    if (i < 7 && controller_.playerAt(i+1,j) == otherPlayer && !wouldPieceFlip_[controller_.pieceIndexAt(i+1,j)] && controller_.leftValAt(i+1,j) < right)
    {
      wouldPieceFlip_[controller_.pieceIndexAt(i+1,j)] = true;
      int[] newPos = new int[]{i+1,j};
      rightScore = scoreSurrounding (controller_.pieceIndexAt(i+1,j), newPos, 0)+10;
    }
    
    if (j > 0 && controller_.playerAt(i,j-1) == otherPlayer && !wouldPieceFlip_[controller_.pieceIndexAt(i,j-1)] && controller_.bottomValAt(i,j-1) < top)
    {
      wouldPieceFlip_[controller_.pieceIndexAt(i,j-1)] = true;
      int[] newPos = new int[]{i,j-1};
      topScore = scoreSurrounding (controller_.pieceIndexAt(i,j-1), newPos, 0)+10;
    }
    
    if (j < 7 && controller_.playerAt(i,j+1) == otherPlayer && !wouldPieceFlip_[controller_.pieceIndexAt(i,j+1)] && controller_.topValAt(i,j+1) < bottom)
    {
      wouldPieceFlip_[controller_.pieceIndexAt(i,j+1)] = true;
      int[] newPos = new int[]{i,j+1};
      bottomScore = scoreSurrounding (controller_.pieceIndexAt(i,j+1), newPos, 0)+10;
    }

    return leftScore + rightScore + topScore + bottomScore;//+10 for each edge beaten, plus whatever the flipped piece would flip in turn
  }
  
  /**
   * Silently skips a negative piece index or an off-board location, such as the -1 defaults play
   * starts with; the controller's result is ignored.
   */
  private void makeMove (int piece, int[] loc)
  {
    if (piece >=0 && piece <= NUM_PIECES && loc[0] >= 0 && loc[0] < 8 && loc[1] >= 0 && loc[1] < 8)
      controller_.move (piece, loc);
  }
  
  /**
   * Forwards only amounts 0 to 3 and ignores the controller's result.
   */
  private void doRotate (int piece, int amount)
  {
    if (piece >=0 && piece <= NUM_PIECES && amount >= 0 && amount < 4)
      controller_.rotate(piece, amount);
  }
}
