/*
 * Compares an old and a new table of rows and reports for each row whether it was added, deleted
 * or matched, with per-cell changes for matched rows. diff first aligns columns by running
 * SequenceDiffer over the transposed tables, scoring each column pair by its UNMODIFIED LcsDiff
 * edits. It then keeps only the matched columns and aligns rows with a second SequenceDiffer that
 * scores each row pair by its equal cells. Last, each matched row is widened back to full width,
 * with cells of dropped old columns reported as DELETED and cells of new columns as ADDED.
 */
package com.quarilix.util;

import java.util.Vector;

public class TableComparator
{
	private Object[][] oldRows, newRows;

	public TableComparator( Object[][] oldRows, Object[][] newRows )
	{
		this.oldRows = oldRows;
		this.newRows = newRows;
	}

	/**
	 * Assumes every row in a table is as long as that table's first row. A shorter row makes
	 * transpose or the column walk throw ArrayIndexOutOfBoundsException.
	 */
	public RowDifference[] diff()
	{
		RowDifference[] result;

		int oldCount = oldRows.length, newCount = newRows.length;
		// When one side is empty no alignment is needed, and every row of the other side is
		// reported in order as ADDED or DELETED.
		if ( oldCount == 0 && newCount == 0 )
		{
			result = new RowDifference[ 0 ];
		}
		else if ( oldCount == 0 )
		{
			result = new RowDifference[ newCount ];
			for ( int k = 0; k < newCount; k++ )
			{
				result[ k ] = new RowDifference( RowDifference.ADDED, newRows[ k ] );
			}
		}
		else if ( newCount == 0 )
		{
			result = new RowDifference[ oldCount ];
			for ( int k = 0; k < oldCount; k++ )
			{
				result[ k ] = new RowDifference( RowDifference.DELETED, oldRows[ k ] );
			}
		}
		else
		{
			int oldCols = oldRows[ 0 ].length, newCols = newRows[ 0 ].length;

			Object[][] oldColumns = transpose( oldRows );
			Object[][] newColumns = transpose( newRows );

			RowDifference[] columnDiffs = new SequenceDiffer( oldColumns, newColumns )
			{
				public CellDifference[] compareCells( Object[] oldRow, Object[] newRow )
				{
					// Each edit is a value paired with an Integer code: -1 becomes DELETED, 1
					// becomes ADDED and any other code UNMODIFIED. The score of a column pair is
					// therefore its number of UNMODIFIED edits.
					Object[][] edits = new LcsDiff( oldRow, newRow ).getEdits();
					CellDifference[] diffs = new CellDifference[ edits.length ];

					for ( int k = 0; k < edits.length; k++ )
					{
						if ( ( (Integer)edits[ k ][ 1 ] ).intValue() == -1 )
						{
							diffs[ k ] = new CellDifference( CellDifference.DELETED, edits[ k ][ 0 ] );
						}
						else if ( ( (Integer)edits[ k ][ 1 ] ).intValue() == 1 )
						{
							diffs[ k ] = new CellDifference( CellDifference.ADDED, edits[ k ][ 0 ] );
						}
						else
						{
							diffs[ k ] = new CellDifference( CellDifference.UNMODIFIED, edits[ k ][ 0 ] );
						}
					}

					return diffs;
				}
			}.computeDifferences();

			Vector[] reducedOldRows = new Vector[ oldCount ], reducedNewRows = new Vector[ newCount ];

			for ( int k = 0; k < reducedOldRows.length; k++ )
			{
				reducedOldRows[ k ] = new Vector();
			}

			for ( int k = 0; k < reducedNewRows.length; k++ )
			{
				reducedNewRows[ k ] = new Vector();
			}

			// colOpened marks new columns with no old partner and colClosed marks dropped old
			// columns. Each array is indexed by column position in its own table.
			boolean[] colOpened = new boolean[ newCols ];
			boolean[] colClosed = new boolean[ oldCols ];

			int oldCol = 0, newCol = 0;

			// The column edits come in forward order, so oldCol and newCol walk both tables in
			// step. Only MATCHED columns feed the reduced rows, which gives both reduced tables
			// the same width.
			for ( int k = 0; k < columnDiffs.length; k++ )
			{
				switch ( columnDiffs[ k ].getType() )
				{
					case RowDifference.ADDED:
					{
						colOpened[ newCol ] = true;
						newCol++;
						break;
					}
					case RowDifference.DELETED:
					{
						colClosed[ oldCol ] = true;
						oldCol++;
						break;
					}
					case RowDifference.MATCHED:
					{
						for ( int k2 = 0; k2 < reducedOldRows.length; k2++ )
						{
							reducedOldRows[ k2 ].addElement( oldRows[ k2 ][ oldCol ] );
						}

						for ( int k2 = 0; k2 < reducedNewRows.length; k2++ )
						{
							reducedNewRows[ k2 ].addElement( newRows[ k2 ][ newCol ] );
						}

						oldCol++;
						newCol++;

						break;
					}
				}
			}

			Object[][] filteredOldRows = new Object[ oldCount ][], filteredNewRows = new Object[ newCount ][];

			for ( int k = 0; k < filteredOldRows.length; k++ )
			{
				filteredOldRows[ k ] = new Object[ reducedOldRows[ k ].size() ];
				reducedOldRows[ k ].copyInto( filteredOldRows[ k ] );
			}

			for ( int k = 0; k < filteredNewRows.length; k++ )
			{
				filteredNewRows[ k ] = new Object[ reducedNewRows[ k ].size() ];
				reducedNewRows[ k ].copyInto( filteredNewRows[ k ] );
			}

			RowDifference[] rowDiffs = new SequenceDiffer( filteredOldRows, filteredNewRows )
			{
				public CellDifference[] compareCells( Object[] oldRow, Object[] newRow )
				{
					CellDifference[] diffs = new CellDifference[ oldRow.length ];
					for ( int k = 0; k < oldRow.length; k++ )
					{
						// The reduced rows on both sides have the same length because they are
						// built from the same matched columns. A null cell equals only a null
						// cell.
						if ( oldRow[ k ] == null ? newRow[ k ] == null : oldRow[ k ].equals( newRow[ k ] ) )
						{
							diffs[ k ] = new CellDifference( CellDifference.UNMODIFIED, oldRow[ k ] );
						}
						else
						{
							diffs[ k ] = new CellDifference( CellDifference.MODIFIED, new Object[] { oldRow[ k ], newRow[ k ] } );
						}
					}

					return diffs;
				}
			}.computeDifferences();

			result = new RowDifference[ rowDiffs.length ];

			int oldRow = 0, newRow = 0;

			for ( int k = 0; k < rowDiffs.length; k++ )
			{
				switch ( rowDiffs[ k ].getType() )
				{
					case RowDifference.ADDED:
					{
						// Added and deleted rows report the full original row, not its reduced
						// copy. oldRow and newRow count the rows consumed so far on each side.
						result[ k ] = new RowDifference( RowDifference.ADDED, newRows[ newRow++ ] );
						break;
					}
					case RowDifference.DELETED:
					{
						result[ k ] = new RowDifference( RowDifference.DELETED, oldRows[ oldRow++ ] );
						break;
					}
					case RowDifference.MATCHED:
					{
						CellDifference[] cellDiffs = (CellDifference[])rowDiffs[ k ].getDifferenceInfo();

						int diffPos = 0;
						oldCol = newCol = 0;

						Vector cellDiffList = new Vector();
						// Interleaves flagged columns with matched cells. For example, with three
						// old columns where column 1 is closed, and two new columns with none
						// opened, the walk yields the first matched cell, then DELETED for old
						// column 1, then the second matched cell.
						while ( oldCol < oldCols || newCol < newCols )
						{
							for ( ; oldCol < oldCols && colClosed[ oldCol ]; oldCol++ )
							{
								cellDiffList.addElement( new CellDifference( CellDifference.DELETED, oldRows[ oldRow ][ oldCol ] ) );
							}

							for ( ; newCol < newCols && colOpened[ newCol ]; newCol++ )
							{
								cellDiffList.addElement( new CellDifference( CellDifference.ADDED, newRows[ newRow ][ newCol ] ) );
							}

							if ( diffPos < cellDiffs.length )
							{
								cellDiffList.addElement( cellDiffs[ diffPos++ ] );
								oldCol++;
								newCol++;
							}
						}

						CellDifference[] allDiffs = new CellDifference[ cellDiffList.size() ];
						cellDiffList.copyInto( allDiffs );

						result[ k ] = new RowDifference( RowDifference.MATCHED, allDiffs );

						oldRow++;
						newRow++;

						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Builds the column-major copy used for column alignment, taking the width from row 0.
	 */
	private Object[][] transpose( Object[][] m )
	{
		int rCount = m.length, cCount = m[ 0 ].length;
		
		Object[][] result = new Object[ cCount ][ rCount ];

		for ( int r = 0; r < rCount; r++ )
		{
			for ( int c = 0; c < cCount; c++ )
			{
				result[ c ][ r ] = m[ r ][ c ];
			}
		}

		return result;
	}

	/**
	 * Aligns two sequences of rows with a weighted edit table. Subclasses supply compareCells, and
	 * its count of UNMODIFIED cells is the gain for pairing two rows.
	 */
	abstract static class SequenceDiffer
	{
		// =====================================================================
		// =====================================================================
		// = Constructors
		// =====================================================================
		// =====================================================================

		SequenceDiffer( Object[][] oldRows, Object[][] newRows )
		{
			oldArr = oldRows;
			oldLen = oldArr.length;
			newArr = newRows;
			newLen = newArr.length;
		}

		// =====================================================================
		// =====================================================================
		// = Methods
		// =====================================================================
		// =====================================================================

		private int countUnmodified( CellDifference[] diffs )
		{
			int count = 0;
			for ( int k = 0; k < diffs.length; k++ )
			{
				if ( diffs[ k ].getType() == CellDifference.UNMODIFIED )
				{
					count++;
				}
			}

			return count;
		}

		RowDifference[] computeDifferences()
		{
			fillMatrix();
			result = new Vector();
			backtrack( oldLen, newLen );

			RowDifference[] resultClone = new RowDifference[ result.size() ];
			result.copyInto( resultClone );
			return resultClone;
		}

		public abstract CellDifference[] compareCells( Object[] oldRow, Object[] newRow );

		/**
		 * Follows the chosen edits from the bottom-right corner back to the origin and appends
		 * each edit after its predecessors, so result ends up in forward order. edits[0][0] is
		 * null, which ends the recursion.
		 */
		private void backtrack( int i, int j )
		{
			RowDifference d = edits[ i ][ j ];
			if ( d != null )
			{
				switch ( d.getType() )
				{
					case RowDifference.ADDED:
					{
						backtrack( i, j - 1 );
						break;
					}
					case RowDifference.DELETED:
					{
						backtrack( i - 1, j );
						break;
					}
					case RowDifference.MATCHED:
					{
						backtrack( i - 1, j - 1 );
						break;
					}
				}
				result.addElement( d );
			}
		}

		private void fillMatrix()
		{
			// c[i][j] holds the best total of unmodified cells for the first i old rows and the
			// first j new rows. Row 0 and column 0 stay at zero, and their edits delete or add
			// every earlier row.
			c = new int[ oldLen + 1 ][ newLen + 1 ];
			edits = new RowDifference[ oldLen + 1 ][ newLen + 1 ];

			for ( int i = 0; i < oldLen; i++ )
			{
				edits[ i + 1 ][ 0 ] = new RowDifference( RowDifference.DELETED, oldArr[ i ] );
			}

			for ( int j = 0; j < newLen; j++ )
			{
				edits[ 0 ][ j + 1 ] = new RowDifference( RowDifference.ADDED, newArr[ j ] );
			}

			for ( int i = 0; i < oldLen; i++ )
			{
				for ( int j = 0; j < newLen; j++ )
				{
					CellDifference[] nonModified = compareCells( oldArr[ i ], newArr[ j ] );
					int weightInsertRight = c[ i ][ j + 1 ]; // item deletion
					int weightInsertBelow = c[ i + 1 ][ j ]; // item insertion
					int weightReplacement = c[ i ][ j ] + countUnmodified( nonModified ); // replacement or item left unmodified

					// Ties prefer MATCHED, then DELETED. Because c never falls as i or j grows, a
					// pair with no equal cells is matched only when all three weights tie. For
					// example, old row [a] against new row [b] gives 0, 0 and 0, so the result is
					// one MATCHED row with a MODIFIED cell rather than a deletion and an addition.
					if ( weightReplacement >= weightInsertRight && weightReplacement >= weightInsertBelow )
					{
						c[ i + 1 ][ j + 1 ] = weightReplacement;
						edits[ i + 1 ][ j + 1 ] = new RowDifference( RowDifference.MATCHED, nonModified );
					}
					else if ( weightInsertRight >= weightInsertBelow && weightInsertRight >= weightReplacement )
					{
						c[ i + 1 ][ j + 1 ] = weightInsertRight;
						edits[ i + 1 ][ j + 1 ] = new RowDifference( RowDifference.DELETED, oldArr[ i ] );
					}
					else if ( weightInsertBelow >= weightInsertRight && weightInsertBelow >= weightReplacement )
					{
						c[ i + 1 ][ j + 1 ] = weightInsertBelow;
						edits[ i + 1 ][ j + 1 ] = new RowDifference( RowDifference.ADDED, newArr[ j ] );
					}
				}
			}
		}

		// =====================================================================
		// =====================================================================
		// = Variables/Properties
		// =====================================================================
		// =====================================================================

		private Object[][] oldArr;
		private Object[][] newArr;
		private int oldLen;
		private int newLen;
		private int[][] c;
		private RowDifference[][] edits;
		private Vector result;
	}

	public static class CellDifference
	{
		/**
		 * differenceInfo holds the cell value, or for MODIFIED a two-element array of the old and
		 * new values.
		 */
		public static final char UNMODIFIED = 'u', ADDED = 'a', DELETED = 'd', MODIFIED = 'm';
		private char type;
		private Object differenceInfo;

		CellDifference( char type, Object info )
		{
			this.type = type;
			this.differenceInfo = info;
		}

		public char getType()
		{
			return type;
		}

		public Object getDifferenceInfo()
		{
			return differenceInfo;
		}
	}

	public static class RowDifference
	{
		/**
		 * In diff's result, differenceInfo holds the row for ADDED and DELETED and a
		 * CellDifference[] for MATCHED.
		 */
		public static final char MATCHED = 'M', ADDED = 'A', DELETED = 'D';
		private char type;
		private Object differenceInfo;

		RowDifference( char type, Object info )
		{
			this.type = type;
			this.differenceInfo = info;
		}

		public char getType()
		{
			return type;
		}

		public Object getDifferenceInfo()
		{
			return differenceInfo;
		}
	}
}
