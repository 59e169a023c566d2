/*
 * Decodes gzip data that wraps a deflate stream into a byte array whose size comes from the gzip
 * trailer. inflate skips the header fields selected by the flag byte and reads the last four bytes
 * as the output size. It then decodes stored, fixed-Huffman and dynamic-Huffman blocks until a
 * block carries the final flag. buildHuffmanTable turns code lengths into flat binary trees that
 * decodeSymbol walks one bit at a time, and readBits supplies fixed-width fields least significant
 * bit first. The three static fields form one bit cursor shared by all these methods; isGzip and
 * inflate reset it on entry, so one decode must finish before another starts.
 */
package app.net;

import java.util.Arrays;

public final class Inflater
{
  /**
   * Index of the next input byte to load.
   */
  private static int bitPosition;
  /**
   * The byte currently being consumed, as an unsigned value.
   */
  private static int bitBuffer;
  /**
   * Bits of bitBuffer already used, 0 to 7; 0 means the next read loads a fresh byte.
   */
  private static int bitCount;

  /**
   * Extra bits that follow each length code, indexed by the code minus 257.
   */
  private static final int[] lengthExtraBits;
  static
  {
    int[] table = new int[31];
    table[8] = 1;
    table[9] = 1;
    table[10] = 1;
    table[11] = 1;
    table[12] = 2;
    table[13] = 2;
    table[14] = 2;
    table[15] = 2;
    table[16] = 3;
    table[17] = 3;
    table[18] = 3;
    table[19] = 3;
    table[20] = 4;
    table[21] = 4;
    table[22] = 4;
    table[23] = 4;
    table[24] = 5;
    table[25] = 5;
    table[26] = 5;
    table[27] = 5;
    table[29] = 99;
    table[30] = 99;
    lengthExtraBits = table;
  }

  /**
   * Smallest match length for each length code, indexed like lengthExtraBits; the extra bits are
   * added to it.
   */
  private static final int[] lengthBase;
  static
  {
    int[] table = new int[31];
    table[0] = 3;
    table[1] = 4;
    table[2] = 5;
    table[3] = 6;
    table[4] = 7;
    table[5] = 8;
    table[6] = 9;
    table[7] = 10;
    table[8] = 11;
    table[9] = 13;
    table[10] = 15;
    table[11] = 17;
    table[12] = 19;
    table[13] = 23;
    table[14] = 27;
    table[15] = 31;
    table[16] = 35;
    table[17] = 43;
    table[18] = 51;
    table[19] = 59;
    table[20] = 67;
    table[21] = 83;
    table[22] = 99;
    table[23] = 115;
    table[24] = 131;
    table[25] = 163;
    table[26] = 195;
    table[27] = 227;
    table[28] = 258;
    lengthBase = table;
  }

  /**
   * Extra bits that follow each distance code, indexed by the code itself.
   */
  private static final int[] distExtraBits;
  static
  {
    int[] table = new int[30];
    table[4] = 1;
    table[5] = 1;
    table[6] = 2;
    table[7] = 2;
    table[8] = 3;
    table[9] = 3;
    table[10] = 4;
    table[11] = 4;
    table[12] = 5;
    table[13] = 5;
    table[14] = 6;
    table[15] = 6;
    table[16] = 7;
    table[17] = 7;
    table[18] = 8;
    table[19] = 8;
    table[20] = 9;
    table[21] = 9;
    table[22] = 10;
    table[23] = 10;
    table[24] = 11;
    table[25] = 11;
    table[26] = 12;
    table[27] = 12;
    table[28] = 13;
    table[29] = 13;
    distExtraBits = table;
  }

  private static final int[] distBase = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };

  /**
   * Order in which a dynamic block header lists the 3-bit lengths of the code-length alphabet;
   * index 3 keeps its default 0, meaning symbol 0.
   */
  private static final int[] codeLengthOrder;
  static
  {
    int[] table = new int[19];
    table[0] = 16;
    table[1] = 17;
    table[2] = 18;
    table[4] = 8;
    table[5] = 7;
    table[6] = 9;
    table[7] = 6;
    table[8] = 10;
    table[9] = 5;
    table[10] = 11;
    table[11] = 4;
    table[12] = 12;
    table[13] = 3;
    table[14] = 13;
    table[15] = 2;
    table[16] = 14;
    table[17] = 1;
    table[18] = 15;
    codeLengthOrder = table;
  }

  /**
   * Returns count bits, least significant first, starting at bit bitCount of the current byte and
   * loading more bytes as needed. With bitCount 5 and count 6, the top 3 bits of bitBuffer come
   * first, the next byte supplies bits 3 to 10, and bitCount ends at (6 + 5) & 7 = 3. When
   * bitCount is 0 a new byte is loaded first, so byte-aligned reads of 8 or 16 bits leave bitCount
   * at 0 and bitPosition on the next whole byte.
   */
  private static int readBits(byte[] data, int count)
  {
    int result;
    if (bitCount == 0)
    {
      result = data[(bitPosition++)] & 0xFF;
      bitBuffer = result;
    } else
    {
      result = bitBuffer >> bitCount;
    }
    for (int shift = 8 - bitCount; shift < count; shift += 8)
    {
      bitBuffer = data[(bitPosition++)] & 0xFF;
      result |= bitBuffer << shift;
    }
    bitCount = (count + bitCount & 0x7);
    return result & (1 << count) - 1;
  }

  /**
   * Walks from the root one input bit at a time. An internal node packs the child for a 0 bit in
   * its high 16 bits and the child for a 1 bit in its low 16 bits. A leaf has the sign bit set and
   * the symbol in its low 16 bits. Because it shares the cursor with readBits, Huffman codes and
   * extra bits can follow each other in any mix.
   */
  private static int decodeSymbol(byte[] data, int[] tree)
  {
    int currentNode = tree[0];
    while (currentNode >= 0)
    {
      if (bitCount == 0)
      {
        bitBuffer = data[(bitPosition++)] & 0xFF;
      }
      // Tests the bit at position bitCount, so bits within a byte are taken lowest first.
      if ((bitBuffer & 1 << bitCount) == 0)
      {
        currentNode = tree[(currentNode >> 16)];
      } else
      {
        currentNode = tree[(currentNode & 0xFFFF)];
      }
      bitCount = (bitCount + 1 & 0x7);
    }
    return currentNode & 0xFFFF;
  }

  /**
   * Reads the first three bytes with a fresh cursor: 35615 is 0x8B1F, the gzip ID bytes 0x1F 0x8B
   * read low byte first, and 8 is the deflate method. If the input is too short, readBits throws,
   * the exception is caught and the result is false.
   */
  public static boolean isGzip(byte[] data)
  {
    boolean result = false;
    bitCount = 0;
    bitBuffer = 0;
    bitPosition = 0;
    try
    {
      result = (readBits(data, 16) == 35615) && (readBits(data, 8) == 8);
    }
    catch (Exception localException) {}
    return result;
  }

  /**
   * Expands the run-length coded lengths of a dynamic block into count entries. Symbols 0 to 15
   * are lengths in themselves. 16 repeats the previous length 3 to 6 times, 17 writes 3 to 10
   * zeros and 18 writes 11 to 138 zeros. For example, symbol 18 with extra bits 5 writes 16 zeros
   * and makes 0 the previous length. A run that goes past count throws
   * ArrayIndexOutOfBoundsException.
   */
  private static byte[] readCodeLengths(byte[] data, int[] tree, int count)
  {
    byte[] lengths = new byte[count];
    int idx = 0;
    int lastValue = 0;
    while (idx < count)
    {
      int symbol = decodeSymbol(data, tree);
      if (symbol < 16)
      {
        lengths[idx++] = (byte)(lastValue = symbol);
      } else {
        int value;
        if (symbol == 16)
        {
          value = readBits(data, 2) + 3;
          symbol = lastValue;
        } else {
          if (symbol == 17)
            value = readBits(data, 3) + 3;
          else {
            value = readBits(data, 7) + 11;
          }
          symbol = 0;
        }
        while (value-- > 0)
          lengths[(idx++)] = (byte)(lastValue = symbol);
      }
    }
    return lengths;
  }

  public static byte[] inflate(byte[] input)
  {
    bitCount = 0;
    bitBuffer = 0;
    bitPosition = 0;
    // The method byte is consumed only when the first two bytes are the gzip ID, so that the flag
    // byte is read next.
    if (readBits(input, 16) == 35615)
    {
      readBits(input, 8);
    }
    int flags = readBits(input, 8);
    // Skips the modification time, extra-flags and OS bytes of the gzip header.
    bitPosition += 6;

    if ((flags & 4) != 0)
    {
      // Skips an extra field whose byte length is given by the 16-bit value read here.
      bitPosition += readBits(input, 16);
    }
    if ((flags & 8) != 0)
    {
      // File name and comment are zero-terminated; each loop stops just past the zero byte.
      while (input[(bitPosition++)] != 0) 
      {}
    }
    if ((flags & 16) != 0)
    {
      while (input[(bitPosition++)] != 0) 
      {}
    }
    if ((flags & 2) != 0)
    {
      // Skips the 16-bit header CRC.
      bitPosition += 2;
    }

    // The cursor is byte-aligned here because every header read covered whole bytes.
    int dataStart = bitPosition;
    bitPosition = input.length - 4;
    // The last four bytes hold the uncompressed size modulo 2^32, little-endian.
    long outputSize = (readBits(input, 16) | readBits(input, 16) << 16) & 0xFFFFFFFFL;
    // deflate yields at most 258 bytes for every two bits of input
    if (outputSize > (long)input.length * 1032L)
    {
      // For a 1000-byte input, any size above 1,032,000 bytes is rejected before the array is
      // allocated.
      throw new IllegalArgumentException();
    }
    byte[] output = new byte[(int)outputSize];

    // Moves the cursor back to the first deflate block after reading the trailer.
    bitPosition = dataStart;
    int outIdx = 0;
    while (true)
    {
      // Each block starts with the final-block flag and a 2-bit type; type 0 is stored, 2 is
      // dynamic and any other value uses the fixed tables.
      int isFinal = readBits(input, 1);
      int blockType = readBits(input, 2);

      if (blockType != 0)
      {
        int[] literalTree;
        int[] distTree;
        if (blockType == 2)
        {
          int litCodes = 257 + readBits(input, 5);
          int distCodes = 1 + readBits(input, 5);
          int codeLenCount = 4 + readBits(input, 4);
          byte[] codeLengthLengths = new byte[19];
          for (int i = 0; i < codeLenCount; i++)
          {
            // Lengths arrive in codeLengthOrder order; entries not sent stay 0 and get no code.
            codeLengthLengths[codeLengthOrder[i]] = (byte)readBits(input, 3);
          }
          int[] codeLengthTree = buildHuffmanTable(codeLengthLengths, 18);
          // Literal and distance lengths form one sequence, so a repeat run can cross from one
          // table into the other before they are split.
          byte[] allLengths = readCodeLengths(input, codeLengthTree, litCodes + distCodes);
          byte[] literalLengths = Arrays.copyOf(allLengths, litCodes);
          literalTree = buildHuffmanTable(literalLengths, litCodes - 1);
          byte[] distLengths = Arrays.copyOfRange(allLengths, litCodes, litCodes + distCodes);
          distTree = buildHuffmanTable(distLengths, distCodes - 1);
        }
        else {
          // Fixed lengths are 8 bits for symbols 0 to 143, 9 for 144 to 255, 7 for 256 to 279 and
          // 8 for 280 to 287, and 5 bits for every distance code.
          byte[] fixedLitLengths = new byte[288];
          for (int i = 0; i < 144; i++)
            fixedLitLengths[i] = 8;
          for (int i = 144; i < 256; i++)
            fixedLitLengths[i] = 9;
          for (int i = 256; i < 280; i++)
            fixedLitLengths[i] = 7;
          for (int i = 280; i < 288; i++) {
            fixedLitLengths[i] = 8;
          }
          literalTree = buildHuffmanTable(fixedLitLengths, 287);
          byte[] fixedDistLengths = new byte[32];
          for (int i = 0; i < 32; i++)
            fixedDistLengths[i] = 5;
          distTree = buildHuffmanTable(fixedDistLengths, 31);
        }

        while (true)
        {
          int literal = decodeSymbol(input, literalTree);
          // Symbol 256 ends the block.
          if (literal == 256) {
            break;
          }
          if (literal > 256)
          {
            // Length symbols start at 257; symbol 266, for example, gives index 9, base 13 and 1
            // extra bit, so the length is 13 or 14.
            literal -= 257;
            int length = lengthBase[literal];
            int lengthBits = lengthExtraBits[literal];
            if (lengthBits > 0)
            {
              length += readBits(input, lengthBits);
            }
            int distCode = decodeSymbol(input, distTree);
            int distance = distBase[distCode];
            int distBits = distExtraBits[distCode];
            if (distBits > 0)
            {
              distance += readBits(input, distBits);
            }
            // The distance counts back from the current end of output, so a copy can reach bytes
            // written by this block or by earlier ones.
            int copyOffset = outIdx - distance;

            // overlapping copy: the repeated window doubles on each pass
            while (distance < length)
            {
              // Example: with output "ab", distance 2 and length 7, the passes copy 2 bytes and
              // then 4 as distance grows to 4 and 8, and the last copy adds 1, giving "ababababa".
              System.arraycopy(output, copyOffset, output, outIdx, distance);
              outIdx += distance;
              length -= distance;
              distance <<= 1;
            }
            System.arraycopy(output, copyOffset, output, outIdx, length);
            outIdx += length;
          }
          else {
            output[(outIdx++)] = (byte)literal;
          }
        }
      } else {
        // Stored blocks start on a byte boundary, so the rest of the current byte is dropped;
        // bitPosition already points past it.
        bitCount = 0;
        int length = readBits(input, 16);
        // This second length field is read only to step over it.
        readBits(input, 16);
        System.arraycopy(input, bitPosition, output, outIdx, length);
        bitPosition += length;
        outIdx += length;
      }
      if (isFinal != 0)
        return output;
    }
  }

  /**
   * Builds a canonical Huffman tree for symbols 0 to maxCode. The first code of each length is
   * offsets[bits] = (offsets[bits-1] + counts[bits-1]) << 1, and codes of one length are handed
   * out in symbol order. Each code is then traced from its top bit, with nodes created as needed.
   * Node 0 is the root, so a child index of 0 means no child yet. Example: lengths 2, 1, 3, 3 give
   * codes 10, 0, 110 and 111.
   */
  private static int[] buildHuffmanTable(byte[] codeLengths, int maxCode)
  {
    int[] treeNodes = new int[maxCode + maxCode + 16];
    int[] offsets = new int[17];
    int[] counts = new int[17];
    for (int i = 0; i < codeLengths.length; i++)
    {
      counts[codeLengths[i]] += 1;
    }
    // Symbols of length zero get no code and must not shift the first codes of the real lengths.
    counts[0] = 0;
    for (int bits = 1; bits <= 16; bits++)
    {
      offsets[bits] = (offsets[(bits - 1)] + counts[(bits - 1)] << 1);
    }
    int nextNode = 1;
    for (int code = 0; code <= maxCode; code++)
    {
      int length = codeLengths[code];
      if (length != 0)
      {
        int bitPattern = offsets[length]++;
        length--;
        int currentNode = 0;
        while (length >= 0)
        {
          int bit;
          if ((bit = 1 << length & bitPattern) == 0)
          {
            if ((bit = treeNodes[currentNode] >> 16) == 0)
            {
              treeNodes[currentNode] |= nextNode << 16;
              currentNode = nextNode++;
            }
            else
            {
              currentNode = bit;
            }
          }
          else
          {
            if ((bit = treeNodes[currentNode] & 0xFFFF) == 0)
            {
              treeNodes[currentNode] |= nextNode;
              currentNode = nextNode++;
            }
            else
            {
              currentNode = bit;
            }
          }
          length--;
        }
        // The sign bit marks a leaf, which ends decodeSymbol's loop.
        treeNodes[currentNode] = (0x80000000 | code);
      }
    }
    return treeNodes;
  }
}
