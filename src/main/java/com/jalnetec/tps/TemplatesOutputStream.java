package com.jalnetec.tps;

class TemplatesOutputStream extends TPSOutputStream
{
 public long nelts;

 public void submit(Template tpl)
{
	writePackedUInt(tpl.id);      // index of template in library

	nelts += 1;
}
}
