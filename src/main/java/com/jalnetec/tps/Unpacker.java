package com.jalnetec.tps;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.util.stream.ProxyUtilityInputStream;
import com.jalnetec.util.stream.StreamException;
import com.jalnetec.util.stream.UtilityInputStream;

import java.io.ByteArrayOutputStream;

/**
 * This class is used to convert a byte stream into an
 * <code>TPSElement</code>, i.e. it can be used to 'unpack' binary data
 * into a graph of TPSElements.
 */

public class Unpacker
{
 private Document document;

 private TemplateLibrary tl;

 /**
  * Used to unpack an <code>UtilityInputStream</code> into an
  * <code>TPSElement</code>.
  * 
  * @param tl
  *          The <code>TemplateLibrary</code>
  * @param in
  *          The data stream
  * 
  * @return Reference to the <code>TPSElement</code>
  */

 public static TPSElement unpack(TemplateLibrary tl, UtilityInputStream in) throws StreamException, UnpackError
{
	Unpacker unpacker = new Unpacker(tl);

	unpacker.start(in);

	return unpacker.value();
}

 /**
  * For a given <code>TemplateLibrary</code> and <code>byte[]</code>,
  * return the root <code>TPSElement</code>.
  * 
  * @param tl
  *          The template library
  * @param data
  *          Data
  * @return Root <code>TPSElement</code>
  */

 public static TPSElement unpack(TemplateLibrary tl, byte[] data) throws StreamException, UnpackError
{
	UtilityInputStream stream = new ProxyUtilityInputStream(data);
	
	return unpack(tl, stream);
}

 private Unpacker(TemplateLibrary tl)
{
	this.tl = tl;
}

 // Start unpacking data stream.
 private void start(UtilityInputStream in) throws StreamException, UnpackError
{
	try
{
	int nelts = readElementCount(in);
	
	if (nelts < 1)
	  throw new MalformedDocumentError();

	int[] tree = readTree(in, nelts);

	Template[] tpls = readTemplates(in, nelts);

	this.document = new Document(tree, tpls);

	readAttributes(in, this.document.totalAttrs());
}
	
	catch (StreamException e)
{ throw e; }
	
	catch (UnpackError e)
{ throw e; }
	
	catch (Exception e)
{
	if (BuildConfig.DEBUG)
	  Debug.log(e.getMessage(), 4611686018427387904L, (byte) 2);

	throw new MalformedDocumentError();
}
}

 private boolean wantObsecurity() {return tl.getCapBoolean("obsecurity"); }

 private int readElementCount(UtilityInputStream in) throws StreamException {return intpack.uintunpacki(in); }

 private int[] readTree(UtilityInputStream in, int nelts) throws StreamException
{
	long nbytes = ((long) nelts + 3) / 4;

	ByteArrayOutputStream packed = new ByteArrayOutputStream();

	for (long n = 0; n < nbytes; n++)
	  packed.write(in.readByte());

	byte[] bytes = packed.toByteArray();

	int[] tree = new int[nelts];
	
	int i = 0;

	int p = 0;

	while (i < nelts)
{
		byte b = bytes[p++];
		
		int j = nelts - i;
		
		if (j > 4)
	  j = 4;
	
	for (int k = 3; k >= 4 - j; k--)
{
	int lsib = b >>> (k * 2 + 1) & 1;
	int trmn = b >>> (k * 2 + 0) & 1;
	
	tree[i++] = (trmn << 1) | lsib;
}
}
	
	return tree;
}

 private Template[] readTemplates(UtilityInputStream in, int nelts) throws StreamException, UnpackError
{
	Template[] tpls = new Template[nelts];

	for (int i = 0; i < nelts; i++)
{ int id = intpack.uintunpacki(in);

	Template tpl = tl.byid(id);

	if (tpl == null) {throw new MissingTemplateError();}

	tpls[i] = tpl;
}

	return tpls;
}

 private void readAttributes(UtilityInputStream in, int nattrs) throws StreamException
{
	AttrsInputStream ais = createAttrsInputStream(in);

	byte[][] attrs = new byte[nattrs][];

	for (int i = 0; i < attrs.length; i++)
		attrs[i] = ais.next();

	this.document.setAttrs(attrs);
}

 // Chooses obscured or plain attribute reading, depending on the template library's capabilities.
 private AttrsInputStream createAttrsInputStream(UtilityInputStream in)
{
	return wantObsecurity() ? new ObsecureAttrsInputStream(in) : new AttrsInputStream(in);
}

 private TPSElement value() { return this.document.getRootElement(); }
}
