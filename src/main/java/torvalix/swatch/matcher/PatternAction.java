package torvalix.swatch.matcher;

import torvalix.swatch.formats.Format;

/**
* This class represents a regular expression pattern and an
* action to be performed for that specific expression
**/
public class PatternAction {

   private String _pattern;
   private Format _format;

   /**
    * Pairs a pattern string with the Format to apply, both stored as given.
    */
   public PatternAction( String pattern, Format format )
   {
      _pattern = pattern;
      _format = format;
   }

   public String getPattern()
   {
      return _pattern;
   }

   public Format getFormat()
   {
      return _format;
   }
}
