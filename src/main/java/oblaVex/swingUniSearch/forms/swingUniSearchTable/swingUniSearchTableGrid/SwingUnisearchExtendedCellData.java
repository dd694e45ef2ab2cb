package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

/**
 * What a cell of a search table shows beyond its value, kept by row key and column name for the
 * table's item loader. The thumbnails have none.
 */
public class SwingUnisearchExtendedCellData
{
}
